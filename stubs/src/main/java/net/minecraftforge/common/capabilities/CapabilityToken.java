// Stand-in for Forge's CapabilityToken: an anonymous subclass captures the capability type argument.
package net.minecraftforge.common.capabilities;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class CapabilityToken<T> {
    String getType() {
        Type sup = getClass().getGenericSuperclass();
        if (!(sup instanceof ParameterizedType pt)) throw new IllegalStateException("CapabilityToken must be subclassed with a type");
        Type arg = pt.getActualTypeArguments()[0];
        if (arg instanceof ParameterizedType p) arg = p.getRawType();
        if (!(arg instanceof Class<?> c)) throw new IllegalStateException("CapabilityToken type must be a class: " + arg);
        return c.getName();
    }
}
