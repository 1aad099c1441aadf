/*
 * Forwards only logouts from an AuthenticationListener to a DelegateCallbackO, handing it the
 * Smarty instance, while onLogin and onLoginError do nothing. The forward runs inside Sync.run
 * together with a Profiler that is logged afterwards. Equality and hashCode use only the int given
 * at construction and the exact class, so wrappers built with the same number are treated as the
 * same listener even when their delegates differ.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.DelegateCallbackO;
import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuthenticationListenerOnLogoutUnity implements AuthenticationListener {
    public static final Logger logger = LoggerFactory.getLogger(AuthenticationListener.class);

    private int hashCode;
    private DelegateCallbackO delegate;

    public AuthenticationListenerOnLogoutUnity(int hashCode, DelegateCallbackO delegate) {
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
        AuthenticationListenerOnLogoutUnity that = (AuthenticationListenerOnLogoutUnity) o;
        // A wrapper of another listener class never equals this one, even with the same number,
        // because of the getClass check above.
        return hashCode == that.hashCode;
    }

    @Override
    public void onLogin(final Smarty smarty) {
    }

    @Override
    public void onLoginError(final Smarty smarty, final Error error) {
    }

    @Override
    public void onLogout(final Smarty smarty) {
        // The Profiler's trace flag is read once here, before the delegate runs.
        Profiler profiler = new Profiler("AuthenticationListenerOnLogoutUnity.onLogout", logger.isTraceEnabled());
        Sync.run(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() throws RuntimeException {
                delegate.call(smarty);
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
    }

    public DelegateCallbackO getDelegate() {
        return delegate;
    }
}
