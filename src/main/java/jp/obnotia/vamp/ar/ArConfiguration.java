/*
 * An empty serializable value. Its serialVersionUID is fixed at 1, so the serialized form does not
 * depend on a computed version ID.
 */
package jp.obnotia.vamp.ar;

import java.io.Serializable;

/**
 * The AR screen's configuration, handed to ARActivity as the intent extra
 * "jp.obnotia.vamp.ar.ARConfigurationKey". It holds no settings yet; without it the screen ends.
 */
public class ArConfiguration implements Serializable {
    private static final long serialVersionUID = 1L;
}
