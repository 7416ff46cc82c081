/*
 * An immutable, serializable carrier for the three strings the AR screen needs. serialVersionUID
 * is fixed at 1, so the extra's serialized form does not depend on a computed version ID.
 */
package jp.obnotia.vamp.ar;

import java.io.Serializable;

/**
 * What the AR screen shows, handed to ARActivity as the intent extra
 * "jp.obnotia.vamp.ar.ARObjectKey": the shutter button's title, the link it opens and the path
 * of the model file (Wavefront OBJ text) that the 3D and camera views show.
 */
public class ArObject implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String buttonTitle;
    private final String linkUrl;
    private final String modelPath;

    /**
     * The values are stored as given. Nothing here checks that the model path exists or that the
     * link is valid.
     */
    public ArObject(String buttonTitle, String linkUrl, String modelPath) {
        this.buttonTitle = buttonTitle;
        this.linkUrl = linkUrl;
        this.modelPath = modelPath;
    }

    public String getButtonTitle() {
        return buttonTitle;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getModelPath() {
        return modelPath;
    }
}
