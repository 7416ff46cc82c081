/*
 * Wraps a SceneView and an optional ARCore session object. resume, pause and destroy act on both,
 * calling the session's no-argument resume, pause and close methods by name. With no session, only
 * the scene view runs. destroy closes and clears the session, destroys the scene view and removes
 * it as a child.
 */
package jp.obnotia.vamp.ar.view;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import jp.obnotia.vamp.ar.ArObject;
import renderer.SceneView;

/**
 * The AR view: runs the ARCore session handed to it and shows the ArObject's model over the
 * camera picture (black where ARCore gives none). ARCore is reached by reflection, as ARActivity
 * does. The screen is kept on while the view runs.
 */
public class CameraView extends FrameLayout {
    private final SceneView sceneView;
    private Object session;

    /** The model is read when the view is shown. */
    public CameraView(Context context, ArObject arObject) {
        super(context);
        setBackgroundColor(Color.BLACK);
        sceneView = new SceneView(context);
        addView(sceneView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public boolean hasSession() {
        return session != null;
    }

    public void setSession(Object session) {
        // Replaces any earlier session without closing it, so the caller closes a session it swaps
        // out.
        this.session = session;
    }

    public void resume() throws Exception {
        if (session != null) {
            call("resume");
        }
        sceneView.resume();
        // The screen is kept on only from resume until pause.
        setKeepScreenOn(true);
    }

    public void pause() throws Exception {
        if (session != null) {
            call("pause");
        }
        sceneView.pause();
        setKeepScreenOn(false);
    }

    public void show(ArObject arObject) throws IOException {
        // If setModel throws IOException for an unreadable model, the view's visibility stays as
        // it was.
        sceneView.setModel(arObject.getModelPath());
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void destroy() throws Exception {
        if (session != null) {
            // The field is cleared after close, so a second destroy does not close the session
            // again.
            call("close");
            session = null;
        }
        sceneView.destroy();
        removeAllViews();
    }

    private void call(String method) throws Exception {
        try {
            session.getClass().getMethod(method).invoke(session);
        } catch (InvocationTargetException e) {
            // Unwraps the reflective wrapper so callers see ARCore's own exception. A thrown Error
            // stays wrapped.
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
    }
}
