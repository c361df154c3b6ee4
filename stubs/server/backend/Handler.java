package backend;

/** Backend replacement: one endpoint. It runs holding the store's lock. Throw {@link Call#fail} to refuse. */
@FunctionalInterface
public interface Handler {
    Reply handle(Call c) throws Exception;
}
