/*
 * Keeps key-value pairs in a map alongside a list that records insertion order, so removeOldest
 * can evict from the front; both collections must be changed together.
 */
package util.ordered;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lists.ListUtils;

public class OrderedMap {

   private Map values = new LinkedHashMap();
   private List keys = new ArrayList();

   public final Object get(Object key) {
      return this.values.get(key);
   }

   public final List getKeys() {
      return this.keys;
   }

   public final int size() {
      return this.keys.size();
   }

   public void put(Object key, Object value) {
      // Removing an existing key first moves it to the end: put a, put b, put a leaves keys [b,
      // a].
      if (this.values.containsKey(key)) {
         this.values.remove(key);
         this.keys.remove(key);
      }

      this.values.put(key, value);
      this.keys.add(key);
   }

   public final Object removeOldest() {
      Object oldestKey = ListUtils.first(this.keys);
      Object oldestValue = this.values.get(oldestKey);
      this.values.remove(oldestKey);
      // On an empty map this throws IndexOutOfBoundsException if reached.
      this.keys.remove(0);
      return oldestValue;
   }
}
