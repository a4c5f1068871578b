/*
 * An interface for a callable declaration that can be invoked by position or by a name-keyed map,
 * and that reports its signature, visibility and modifiers.
 */
package unnamed;

import java.util.List;
import java.util.Map;

public interface MemberCallable extends Annotated {
    Object call(Object... args);

    Object callBy(Map map);

    List getParameters();

    TypeInfo getReturnType();

    List getTypeParameters();

    VisibilityLevel getVisibility();

    boolean isAbstract();

    boolean isFinal();

    boolean isOpen();
}
