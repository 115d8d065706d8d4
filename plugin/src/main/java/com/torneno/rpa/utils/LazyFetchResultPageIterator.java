package com.torneno.rpa.utils;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * Wraps a function that fetches sequential pages of limited size and enables
 * a consumer to iterate over all the elements in all the pages fetched by the function.
 * @param <T> the type of page to be fetched by the function
 * @param <E> the type of element to be contained in each page
 */
public class LazyFetchResultPageIterator<T, E> implements Iterator<E> {
  private Function<T, E[]> pageMapper;
  private BiFunction<Integer, Integer, T> resultPageSupplier;
  private int pageNumber;
  private int pageIndex;
  private int pageSize;
  private T currentPage;

  /**
   * Build an iterator that wraps a function that sequentially returns
   * results of limited size from some store.
   * @param resultPageSupplier a supplier that takes a start index and page size and
   *        returns a page of results of at most that size
   * @param pageMapper a function that maps the page object returned by the supplier
   *        to the objects in that page to be iterated over
   * @param pageSize an integer value indicating the number of records returned per page
   */
  public LazyFetchResultPageIterator(BiFunction<Integer, Integer, T> resultPageSupplier, Function<T, E[]> pageMapper, int pageSize) {
    this.pageMapper = pageMapper;
    this.pageSize = pageSize;
    // Starting at pageSize makes the first hasNext call fetch the first page.
    this.pageIndex = pageSize;
    this.resultPageSupplier = resultPageSupplier;
  }

  @Override
  public boolean hasNext() {
    if (pageIndex == pageSize) {
      // The supplier gets a start offset and a size. With pageSize 50 the calls are (0, 50), (50,
      // 50), (100, 50), and so on.
      currentPage = this.resultPageSupplier.apply(pageSize * pageNumber, pageSize);
      pageNumber++;
      pageIndex = 0;
    }

    // A null page ends iteration. A short page also ends it, because pageIndex never reaches
    // pageSize again and no further fetch happens.
    if (currentPage == null) {
      // No more pages to process
      return false;
    }

    // pageMapper runs on every hasNext and next call, so it must return the same array for the
    // same page each time.
    E[] result = this.pageMapper.apply(currentPage);
    return pageIndex < result.length;
  }

  @Override
  public E next() {
    if (!hasNext()) {
      throw new NoSuchElementException();
    }
    // next calls hasNext first, so crossing a page boundary fetches the next page even without a
    // separate hasNext call.
    return this.pageMapper.apply(currentPage)[pageIndex++];
  }
}
