/*
 * Passes the given ComponentContainer unchanged to the BaseComponent constructor and adds nothing
 * else.
 */
package app.analytics;

public final class ComponentHelper extends BaseComponent {
    public ComponentHelper(ComponentContainer componentContainer) {
        super(componentContainer);
    }
}
