package com.cyrira.ru.jewelsancienttemple;

import com.badlogic.gdx.backends.android.AndroidGraphics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test-side stand-in for the device's GL under Robolectric, which has no EGL: the GL checks pass, no extension
 * is claimed, and destroy() runs the last frame itself instead of waiting for a GL thread that never draws.
 */
@Implements(value = AndroidGraphics.class, isInAndroidSdk = false)
public class ShadowAndroidGraphics {
    @RealObject
    private AndroidGraphics graphics;

    @Implementation
    protected boolean checkGL20() {
        return true;
    }

    @Implementation
    public boolean supportsExtension(String extension) {
        return false;
    }

    @Implementation
    protected void destroy() {
        // With running false and destroy set, this onDrawFrame takes the backend's teardown path
        // on the calling thread, so the listener is disposed before destroy() returns.
        ReflectionHelpers.setField(graphics, "running", false);
        ReflectionHelpers.setField(graphics, "destroy", true);
        graphics.onDrawFrame(null);
    }
}
