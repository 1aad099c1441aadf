package com.brasavo.smarty.sdk.internal.utils;

/**
 * Builder for a readable error message made of a context, a cause and a solution.
 * Parts that were not set are left out of the message.
 */
public class ErrorMessage {
    private static final String SOLUTION_REPORT_BUG = "Please report this bug to the Smarty SDK developers.";

    private final String context;
    private String cause;
    private String solution;

    private ErrorMessage(String context) {
        this.context = context;
    }

    /**
     * Start a new message.
     * @param context   What was being done when the error happened.
     * @return  New message.
     */
    public static ErrorMessage withContext(String context) {
        return new ErrorMessage(context);
    }

    /**
     * Set the cause of the error.
     * @param cause Cause.
     * @return  This message.
     */
    public ErrorMessage withCause(String cause) {
        this.cause = cause;
        return this;
    }

    /**
     * Set the way to solve the error.
     * @param solution  Solution.
     * @return  This message.
     */
    public ErrorMessage withSolution(String solution) {
        this.solution = solution;
        return this;
    }

    /**
     * Set the solution to reporting the bug to the SDK developers.
     * @return  This message.
     */
    public ErrorMessage withSolutionReportBug() {
        return withSolution(SOLUTION_REPORT_BUG);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        append(builder, "Context", context);
        append(builder, "Cause", cause);
        append(builder, "Solution", solution);
        return builder.toString();
    }

    private static void append(StringBuilder builder, String label, String text) {
        if (text != null) {
            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append(label).append(": ").append(text);
        }
    }
}
