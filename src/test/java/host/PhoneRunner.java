package host;

import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.Sandbox;

/**
 * Robolectric as the phone: the device's "AndroidKeyStore" is there before the app's Application is created,
 * each test starts on a fresh install, and the media hardware is there (MediaHost).
 */
public class PhoneRunner extends RobolectricTestRunner {
    public PhoneRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        // Loaded through the sandbox's class loader so the install touches the classes the test's
        // code sees; it precedes super.beforeTest, which creates the Application.
        sandbox.bootstrappedClass(standin.AndroidKeyStoreProvider.class).getMethod("install").invoke(null);
        sandbox.bootstrappedClass(Phone.class).getMethod("freshInstall").invoke(null);
        super.beforeTest(sandbox, method, bootstrappedMethod);
        // MediaHost goes in only after the sandbox's own setup has run.
        sandbox.bootstrappedClass(jp.co.ixtevan.middle.MediaHost.class).getMethod("install").invoke(null);
    }
}
