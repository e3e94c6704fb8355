package com.dralelor.kernel.spring;

import com.dralelor.kernel.Kernel;

/**
 * Static access to the beans of the running kernel.
 */
public final class Beans
{
    private Beans()
    {
    }

    /**
     * @param type the type of the bean
     * @param <T> the type of the bean
     * @return the one bean of that type in the running kernel
     * @throws IllegalStateException if the kernel is not running or has no such bean
     */
    public static <T> T getBean(Class<T> type)
    {
        // Both checks turn a missing kernel or bean into an IllegalStateException that names the
        // requested type, rather than a NullPointerException at the caller.
        Kernel kernel = Kernel.getInstance();
        if (kernel == null)
        {
            throw new IllegalStateException("The kernel is not running; no bean of type " + type.getName());
        }
        T bean = kernel.getBean(type);
        if (bean == null)
        {
            throw new IllegalStateException("The kernel has no bean of type " + type.getName());
        }
        return bean;
    }
}
