package backend;

/**
 * Backend replacement: a group of endpoints. Every public class of package backend.parts that
 * implements this and has a public no-argument constructor is found and registered at start
 * (Router.registerParts; the README's backend section); nothing else has to list it.
 */
public interface Part {
    void register(Router r);
}
