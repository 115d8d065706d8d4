package com.torneno.rpa.utils;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.function.Function;

/**
 * An iterator that iterates over an ordered list of elements and returns an Optional<E>.
 * If the elements it expects are not present in the ordered list, it returns an empty optional.
 */
public class GapFillingIterator<E> implements Iterator<Optional<E>> {
  private Function<E, Long> idFieldAccessor;
  private Iterator<E> source;
  private E nextElement = null;
  private Long currentId = 0L;
  /**
   * Build the iterator
   * @param orderedIterator an ordered sequence of elements
   * @param idFieldAccessor a function that retrieves the id field for an element of type E
   * @param startInclusive the lowest value of element id this iterator returns
   */
  public GapFillingIterator(Iterator<E> orderedIterator,
      Function<E, Long> idFieldAccessor,
      Long startInclusive) {
    this.idFieldAccessor = idFieldAccessor;
    this.source = orderedIterator;
    this.currentId = startInclusive;
    // Reads one element ahead; the loop below then drops every element whose id is below
    // startInclusive.
    this.nextElement = source.hasNext() ? source.next() : null;

    // Make sure to skip over all the elements that precede the current id
    while(nextElement != null && this.idFieldAccessor.apply(this.nextElement) < this.currentId) {
      this.nextElement = source.hasNext() ? source.next() : null;
    }
  }

  @Override
  public boolean hasNext() {
    // Iteration ends with the last source element, so no slots are filled after the highest id.
    return nextElement != null || source.hasNext();
  }

  @Override
  public Optional<E> next() {
    if (!hasNext()) throw new NoSuchElementException();
    if (nextElement == null) {
      nextElement = source.next();
    }
    E toReturn = null;
    // The ids are boxed Long values, so equals is needed here; == compares references. A null id
    // throws.
    if(idFieldAccessor.apply(nextElement).equals(this.currentId)) {
      toReturn = nextElement;
    }
    // An element whose id is below currentId, such as a duplicate, is consumed and yields an empty
    // slot. Example: ids 2 and 5 from start 1 give empty, 2, empty, empty, 5.
    if (idFieldAccessor.apply(nextElement) <= this.currentId) {
      // Consume the element
      nextElement = null;
    }
    // Advance to the next expected id
    this.currentId++;
    return Optional.ofNullable(toReturn);
  }
}
