/*
 * Wraps a SceneView and forwards resume, pause and destroy to it. show can load another ArObject's
 * model into the same scene.
 */
package jp.obnotia.vamp.ar.view;

import android.content.Context;
import android.widget.FrameLayout;

import java.io.IOException;

import jp.obnotia.vamp.ar.ArObject;
import renderer.SceneView;

/**
 * Shows the ArObject's model in 3D; it turns while the view is resumed. Building it reads the
 * model, so a missing ArObject or an unreadable model throws.
 */
public class Model3DView extends FrameLayout {
    private final SceneView sceneView;

    public Model3DView(Context context, ArObject arObject) throws IOException {
        super(context);
        sceneView = new SceneView(context);
        // The model is loaded in the constructor, so the view has a model before it is first
        // shown.
        sceneView.setModel(arObject.getModelPath());
        addView(sceneView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void resume() {
        sceneView.resume();
    }

    public void pause() {
        sceneView.pause();
    }

    public void show(ArObject arObject) throws IOException {
        // If setModel throws IOException, the view's visibility stays as it was.
        sceneView.setModel(arObject.getModelPath());
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void destroy() {
        sceneView.destroy();
        // The scene view is destroyed first and then removed as the only child.
        removeAllViews();
    }
}
