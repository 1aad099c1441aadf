package com.brasavo.smarty.sdk;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Where the SDK reports errors that no caller is waiting for.
 */
public class ErrorHandler {
    private static final Logger logger = LoggerFactory.getLogger(ErrorHandler.class);

    public void reportError(Throwable error) {
        logger.error("Error reported.", error);
    }
}
