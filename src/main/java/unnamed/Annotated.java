package unnamed;

import java.util.List;

/**
 * Returns a raw List, so callers must cast its elements themselves.
 */
public interface Annotated {
    List getAnnotations();
}
