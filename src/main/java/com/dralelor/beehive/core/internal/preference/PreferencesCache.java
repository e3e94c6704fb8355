package com.dralelor.beehive.core.internal.preference;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.preference.InstanceType;
import com.dralelor.beehive.orm.capi.engine.ORMEngine;
import com.dralelor.beehive.orm.capi.transaction.ORMContext;
import com.google.common.base.Preconditions;
import com.google.common.base.Throwables;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.util.concurrent.UncheckedExecutionException;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

/**
 * Per-thread cache of preference values. Each cache lives only as long as the current ORM context.
 */
class PreferencesCache
{
   /**
    * A key identifying a cached preference value by name, domain, value type and {@link InstanceType}.
    */
   static class Key
   {
      final String name;
      final String domain;
      final Class<?> type;
      final InstanceType it;
      final int hashCode;

      public Key(String name, String domain, Class<?> type, InstanceType it)
      {
         this.name = Preconditions.checkNotNull(name);
         this.domain = Preconditions.checkNotNull(domain);
         this.type = Preconditions.checkNotNull(type);
         this.it = Preconditions.checkNotNull(it);
         // Computed once, since all fields are final. The instance type adds its ordinal, so the
         // hash stays stable across JVMs.
         hashCode = 23*name.hashCode() + 19*domain.hashCode() + 17*type.hashCode() + 13*it.ordinal();
      }

      @Override
      public int hashCode()
      {
         return hashCode;
      }

      @Override
      public boolean equals(Object obj)
      {
         if (this == obj)
         {
            return true;
         }
         if (obj instanceof Key)
         {
            if (hashCode != obj.hashCode())
            {
               return false;
            }
            Key that = (Key)obj;
            // The instance type is compared by ordinal, consistent with the hash.
            return this.domain.equals(that.domain) && this.name.equals(that.name)
                  && this.type.equals(that.type) && (this.it.ordinal() == that.it.ordinal());
         }
         return false;
      }
   }

   /**
    * Caches preference values per thread while an {@link ORMContext} is open.
    */
   private final ThreadLocal<Cache<Key, Object>> cache = new ThreadLocal<Cache<Key, Object>>();

   /**
    * Automatically flush the cache from the thread when the context closes.
    */
   private final ORMContext.CloseHandler ormCloseHandler = new ORMContext.CloseHandler()
   {
      @Override
      public void onClose()
      {
         // Dropping the reference discards the whole cache, so nothing carries over to the next
         // context on this thread.
         cache.set(null);
      }
   };

   /**
    * @return the cached value for the given preference, asking <code>loader</code> to load the value if the cache is missing it.
    */
   @SuppressWarnings("unchecked")
   public <T> T getValue(String name, Domain domain, InstanceType inst, Class<T> type, Callable<T> loader)
   {
      // A null value means either no cache was built yet or a context close has cleared it.
      Cache<Key, Object> c = cache.get();
      if (null == c)
      {
         // Build a per-thread cache, and dispose of it when the current context closes
         ORMEngine.getInstance().getCurrentContext().registerCloseHandler(ormCloseHandler);
         // Unbounded with no expiry; its contents live only until the context closes or invalidate
         // is called.
         c = CacheBuilder.newBuilder().build();
         cache.set(c);
      }

      try
      {
         // The domain is keyed by its UUID. Concurrent misses on the same key call the loader
         // once.
         return (T)c.get(new Key(name, domain.getUUID(), type, inst), loader);
      }
      catch (ExecutionException | UncheckedExecutionException e)
      {
         // The loader's own exception is rethrown instead of the cache's wrapper;
         // checked causes are wrapped in a RuntimeException.
         throw Throwables.propagate(e.getCause());
      }
   }

   /**
    * Discards the values cached for the current thread.
    */
   public void invalidate()
   {
      // Affects only the calling thread's cache, and the close handler registered for it stays in
      // place.
      cache.set(null);
   }
}
