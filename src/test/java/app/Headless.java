/*
 * Starts libGDX's headless application once per JVM and installs a fresh mocked GL on each call.
 * Game code can then load textures, shaders and fonts without a display.
 */
package app;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.withSettings;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.graphics.GL20;

import java.nio.IntBuffer;

/**
 * Starts libGDX's headless backend once, with a mocked GL on which textures, atlases, fonts and a real
 * SpriteBatch load; tests then drive the game's own classes on their own thread.
 */
public final class Headless {
    private static HeadlessApplication application;

    private Headless() { }

    public static synchronized void start() {
        if (application == null) {
            HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
            // A negative rate stops the backend's own loop from rendering, which leaves frames to
            // the test thread.
            config.updatesPerSecond = -1;
            application = new HeadlessApplication(new ApplicationAdapter() { }, config);
        }
        GL20 gl = mock(GL20.class, withSettings().defaultAnswer(invocation -> {
            Class<?> type = invocation.getMethod().getReturnType();
            // Int results return 1 and boolean results return true, so handles are non-zero and
            // status checks pass.
            if (type == int.class) return 1;
            if (type == boolean.class) return true;
            if (type == String.class) return "";
            if (invocation.getMethod().getName().matches("glGet(Shader|Program)iv")) {
                int pname = invocation.getArgument(1);
                // The query writes into the caller's buffer. It reports zero active uniforms and
                // attributes, so there are none to fetch, and 1 (true) for every other query, such
                // as compile or link status.
                boolean count = pname == GL20.GL_ACTIVE_UNIFORMS || pname == GL20.GL_ACTIVE_ATTRIBUTES;
                ((IntBuffer) invocation.getArgument(2)).put(0, count ? 0 : 1);
            }
            return null;
        }));
        Gdx.gl = Gdx.gl20 = gl;
    }
}
