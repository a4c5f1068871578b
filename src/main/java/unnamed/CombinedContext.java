/*
 * Immutable chain of coroutine context elements. Each node pairs one element with a left context,
 * which is either another node or, at the tail, a single element. Lookups walk from this node
 * toward the tail. fold works tail-first, so elements are visited from innermost to outermost.
 * plus, minusKey and toString are all built on that fold or walk, and new nodes are created only
 * where the chain changes.
 */
package unnamed;

import java.io.Serializable;

public final class CombinedContext implements CoroutineContext, Serializable {
    public final CoroutineContext left;
    public final CoroutineElement element;

    /**
     * The element comes first and the left context second; a null left throws NullPointerException
     * through getClass.
     */
    public CombinedContext(CoroutineElement coroutineElement, CoroutineContext coroutineContext) {
        coroutineContext.getClass();
        this.left = coroutineContext;
        this.element = coroutineElement;
    }

    @Override
    public final boolean equals(Object obj) {
        CoroutineContext coroutineContext;
        if (this != obj) {
            if (!(obj instanceof CombinedContext)) {
                return false;
            }
            CombinedContext other = (CombinedContext) obj;
            // Counts start at 2 because a node whose left is not a node holds two elements, its
            // own and the tail; for example, node(A, node(B, C)) counts 3.
            int thisSize = 2;
            int otherSize = 2;
            for (CombinedContext otherCursor = other;
                 ((otherCursor.left instanceof CombinedContext) ? (CombinedContext) otherCursor.left : null) != null;
                 otherCursor = (CombinedContext) otherCursor.left) {
                ++otherSize;
            }
            CombinedContext thisCursor = this;
            while (((thisCursor.left instanceof CombinedContext) ? (CombinedContext) thisCursor.left : null) != null) {
                ++thisSize;
                thisCursor = (CombinedContext) thisCursor.left;
            }
            // Equal sizes are required before comparing element by element
            if (otherSize == thisSize) {
                CombinedContext cursor = this;
                while (true) {
                    CoroutineElement coroutineElement = cursor.element;
                    // Every element of this must be exactly what other returns for its key, so
                    // order does not matter: [A, B] equals [B, A] when the sizes match.
                    if (!CoroutineUtils.equalsNullable(other.get(coroutineElement.getKey()), coroutineElement)) {
                        return false;
                    }
                    coroutineContext = cursor.left;
                    if (!(coroutineContext instanceof CombinedContext)) {
                        break;
                    }
                    cursor = (CombinedContext) coroutineContext;
                }
                // After the loop, the left is the tail, which is cast to an element; a tail that
                // is not an element throws ClassCastException here.
                coroutineContext.getClass();
                CoroutineElement lastElement = (CoroutineElement) coroutineContext;
                return CoroutineUtils.equalsNullable(other.get(lastElement.getKey()), lastElement);
            }
            return false;
        }
        return true;
    }

    @Override
    public final Object fold(Object obj, ContextOperation contextOperation) {
        // The left is folded first, so the operation sees the tail's element first and this node's
        // element last.
        return contextOperation.invoke(this.left.fold(obj, contextOperation), this.element);
    }

    @Override
    public final CoroutineContext plus(CoroutineContext coroutineContext) {
        coroutineContext.getClass();
        // Adding the empty context returns this unchanged. Otherwise each element of the argument
        // is folded into this through StringFolder mode 1, which does the merging.
        return coroutineContext == EmptyCoroutineContext.INSTANCE ? this :
            (CoroutineContext) coroutineContext.fold(this, new StringFolder((byte) 1));
    }

    @Override
    public final int hashCode() {
        // A sum does not depend on order, which matches equals ignoring element order.
        return this.left.hashCode() + this.element.hashCode();
    }

    @Override
    public final CoroutineElement get(CoroutineKey coroutineKey) {
        coroutineKey.getClass();
        CombinedContext combinedContext = this;
        while (true) {
            CoroutineElement coroutineElement = combinedContext.element.get(coroutineKey);
            if (coroutineElement != null) {
                return coroutineElement;
            }
            CoroutineContext coroutineContext = combinedContext.left;
            if (!(coroutineContext instanceof CombinedContext)) {
                return coroutineContext.get(coroutineKey);
            }
            combinedContext = (CombinedContext) coroutineContext;
        }
    }

    @Override
    public final CoroutineContext minusKey(CoroutineKey coroutineKey) {
        coroutineKey.getClass();
        CoroutineElement ownElement = this.element;
        CoroutineElement found = ownElement.get(coroutineKey);
        CoroutineContext leftContext = this.left;
        // When this node holds the key, the result is the left context itself, with no new node
        // made.
        if (found != null) {
            return leftContext;
        }
        CoroutineContext newLeft = leftContext.minusKey(coroutineKey);
        // The identity check keeps the same instance when the key is nowhere in the chain, so a
        // miss allocates nothing.
        if (newLeft == leftContext) {
            return this;
        }
        // If the left shrank to the empty context, the one remaining element stands alone rather
        // than being wrapped in a node with an empty left.
        return newLeft == EmptyCoroutineContext.INSTANCE ? ownElement : new CombinedContext(ownElement, newLeft);
    }

    @Override
    public final String toString() {
        // StringFolder mode 0 joins the element texts, and the result is wrapped in square
        // brackets.
        return "[" + (String) this.fold("", new StringFolder((byte) 0)) + "]";
    }
}
