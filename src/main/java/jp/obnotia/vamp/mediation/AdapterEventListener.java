/*
 * Receives the Events that an adapter reports, one call per event.
 */
package jp.obnotia.vamp.mediation;

public interface AdapterEventListener {
    void onEvent(Event event);
}
