package jp.obnotia.vamp.ar;

/**
 * Declared by ARActivity as a field that nothing uses yet.
 */
final class ActionView {
}
