package expectj;

/**
 * Prints messages prefixed with its name, only when enabled.
 */
class Debugger {
    private final String name;

    private final boolean enabled;

    Debugger(String name, boolean enabled) {
        this.name = name;
        this.enabled = enabled;
    }

    void print(String message) {
        if (enabled) {
            System.out.println(name + ": " + message);
        }
    }
}
