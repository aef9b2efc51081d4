/*
 * Groups the filters for one column of the table node at a given path. The list is re-sorted by
 * filter number after each add. isTableNodeFiltered finds these objects by comparing nodePath with
 * a node's uid path.
 */
package com.quarilix.rmaserver.handlers.editor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * @ClassName :NdTableNodeFilterList.java
 * @Description : This Class is used to hold the filter data of corresponding
 *              TableNodes
 */
public class NdTableNodeFilterList
{
  private int columnIndex;

  private String nodePath;

  private List filters;

  public NdTableNodeFilterList(int columnIndex, String nodePath)
  {
    this.columnIndex = columnIndex;
    this.nodePath = nodePath;
    filters = new ArrayList();

  }

  public void add(NdTableNodeFilterData filterData)
  {
    // The whole list is re-sorted after each insertion, so a list built only through add is in
    // ascending filter-number order: adding numbers 3 and then 1 yields [1, 3].
    filters.add(filterData);

    /*
     * Keeps the filters ordered by their filter no.
     */
    Collections.sort(filters, new Comparator()
    {
      @Override
      public int compare(final Object object1, final Object object2)
      {
        NdTableNodeFilterData entry0 = (NdTableNodeFilterData) object1;
        NdTableNodeFilterData entry1 = (NdTableNodeFilterData) object2;

        // The comparator never returns 0. Equal filter numbers give -1 in both directions, so the
        // order among duplicates is not fixed.
        if (entry0.getFilterNo() > entry1.getFilterNo())
          return 1;
        else
          return -1;

      }
    });
  }

  public int getColumnIndex()
  {
    return columnIndex;
  }

  public void setColumnIndex(int columnIndex)
  {
    this.columnIndex = columnIndex;
  }

  public String getNodePath()
  {
    return nodePath;
  }

  public void setNodePath(String nodePath)
  {
    this.nodePath = nodePath;
  }

  /**
   * Returns the live list, and elements added through it are not sorted.
   */
  public List getFilters()
  {
    return filters;
  }

}
