/*
 * Forwards only login errors from an AuthenticationListener to a DelegateCallbackOO, handing it
 * the Smarty instance and the Error, while onLogin and onLogout do nothing. The forward runs
 * inside Sync.run together with a Profiler, and the profiler is logged to the shared logger
 * afterwards. Identity rests only on the int given at construction, so two wrappers of this class
 * built with the same number count as equal in sets or maps even when their delegates differ.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.DelegateCallbackOO;
import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuthenticationListenerOnLoginErrorUnity implements AuthenticationListener {
    public static final Logger logger = LoggerFactory.getLogger(AuthenticationListener.class);

    private int hashCode;
    private DelegateCallbackOO delegate;

    public AuthenticationListenerOnLoginErrorUnity(int hashCode, DelegateCallbackOO delegate) {
        this.hashCode = hashCode;
        this.delegate = delegate;
    }

    @Override
    public int hashCode() {
        return hashCode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AuthenticationListenerOnLoginErrorUnity that = (AuthenticationListenerOnLoginErrorUnity) o;
        // The delegate is ignored here, so equality and hashCode stay consistent: both depend only
        // on the stored number.
        return hashCode == that.hashCode;
    }

    @Override
    public void onLogin(final Smarty smarty) {
    }

    @Override
    public void onLoginError(final Smarty smarty, final Error error) {
        // The Profiler is told whether trace logging is enabled and is passed to Sync.run along
        // with the callback.
        Profiler profiler = new Profiler("AuthenticationListenerOnLoginErrorUnity.onLoginError", logger.isTraceEnabled());
        Sync.run(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() throws RuntimeException {
                delegate.call(smarty, error);
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
    }

    @Override
    public void onLogout(final Smarty smarty) {
    }

    public DelegateCallbackOO getDelegate() {
        return delegate;
    }
}
