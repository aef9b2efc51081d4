/*
 * Wraps one run of the profiler together with the time it was taken, and answers report queries by
 * reading the shared ProfilerData on each call. Record counts come from the data set, and row
 * counts come from the table via getRowCount2. The profile queries walk table rows by index,
 * asking the profiler data for each row's activation count and condition activation. The overlap
 * query walks records instead. Only the timestamp is fixed when the snapshot is built.
 */
package com.quarilix.rmaserver.handlers.metaphor.profiler;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

/**
 * Used to store and retrieve the result of executing the profiler.
 */
class ProfileSnapshot implements ProfileResult
{
  private ProfilerData profilerData;
  private Date timestamp;
  private String dateFormatPattern = "EEE, dd MMM yyyy hh:mm:ss a z";
  /**
   * The pattern yields weekday, day, month, year, 12-hour time with an AM/PM marker and the zone;
   * getDescription uses it.
   */
  private SimpleDateFormat dateFormat = new SimpleDateFormat(dateFormatPattern);

  ProfileSnapshot(ProfilerData profilerData)
  {
    this.profilerData = profilerData;
    // Captured once here, so getDate and getDescription always report when the snapshot was built.
    this.timestamp = new Date();
  }

  @Override
  public String getName()
  {
    return profilerData.getTable().getName();
  }

  @Override
  public Date getDate()
  {
    return timestamp;
  }

  @Override
  public String getDescription()
  {
    return dateFormat.format(getDate());
  }

  @Override
  public int getRuleCount()
  {
    return profilerData.getDataSet().getRecordCount();
  }

  @Override
  public int getOverlapCount()
  {
    return profilerData.getTable().getRowCount2();
  }

  @Override
  public int getTotalRules()
  {
    return profilerData.getTotalRules();
  }

  @Override
  public ConditionActivation[] getCompleteProfiles() throws ProfilerException
  {
    // Array slot i holds the condition activation of table row i; an empty table gives an empty
    // array.
    int count = getOverlapCount();
    ConditionActivation[] episodes = new ConditionActivation[count];

    for (int i = 0; i < count; i++)
    {
      episodes[i] = profilerData.getConditionActivation(i);
    }

    return episodes;
  }

  /**
   * Returns the profiles with the highest activation count.
   */
  @Override
  public ConditionActivation[] getInactiveProfiles() throws ProfilerException
  {
    // Starting at -1 lets the first row always set the basis. A larger count resets the list and
    // an equal one appends. For counts 2,5,5, the result is rows 1 and 2.
    int basis = -1;
    Vector unexercised = new Vector();
    ConditionActivation current;

    int overlaps = getOverlapCount();

    for (int i = 0; i < overlaps; i++)
    {
      int activations = profilerData.getActivationCount2(i);

      if (activations > basis)
      {
        basis = activations;
        unexercised.removeAllElements();
        current = profilerData.getConditionActivation(i);
        unexercised.addElement(current);
      }
      else if (activations == basis)
      {
        current = profilerData.getConditionActivation(i);
        unexercised.addElement(current);
      }
    }

    ConditionActivation[] episodes = new ConditionActivation[unexercised.size()];
    unexercised.copyInto(episodes);

    return episodes;
  }

  /**
   * Returns the profiles with the lowest activation count.
   */
  @Override
  public ConditionActivation[] getActiveProfiles() throws ProfilerException
  {
    // Starting one above the record count lets any row whose count is at most the number of
    // records replace it at once. For counts 3,1,1, the result is rows 1 and 2.
    int basis = getRuleCount() + 1;
    Vector exercised = new Vector();
    ConditionActivation current;

    int overlaps = getOverlapCount();

    for (int i = 0; i < overlaps; i++)
    {
      int activations = profilerData.getActivationCount2(i);

      if (activations < basis)
      {
        basis = activations;
        exercised.removeAllElements();
        current = profilerData.getConditionActivation(i);
        exercised.addElement(current);
      }
      else if (activations == basis)
      {
        current = profilerData.getConditionActivation(i);
        exercised.addElement(current);
      }
    }

    ConditionActivation[] episodes = new ConditionActivation[exercised.size()];
    exercised.copyInto(episodes);

    return episodes;
  }

  /**
   * Returns the records that matched more than one condition, with those conditions.
   */
  @Override
  public OverlappingRuleExecutionInfo[] getOverlappingRules()
  {
    Vector overlappers = new Vector();

    int maxRules = getRuleCount();

    for (int i = 0; i < maxRules; i++)
    {
      // Here the index runs over data set records, not table rows; a record is kept only if two or
      // more conditions matched it.
      int overlapCount = profilerData.getOverlapCountFor(i);

      if (overlapCount > 1)
      {
        // Declared final so the anonymous result object below can capture them.
        final TableRow[] conditions = profilerData.getConditions(i);
        final ProfileRecord record = (ProfileRecord)profilerData.getDataSet().getRecord(i);
        overlappers.addElement(new ProfileResult.OverlappingRuleExecutionInfo() {
          @Override
          public ProfileRecord getRecord()
          {
            return record;
          }
          @Override
          public TableRow[] getConditions()
          {
            return conditions;
          }
        });
      }
    }

    // Sized to exactly the records found, so no overlaps gives an empty array rather than null.
    OverlappingRuleExecutionInfo[] oris = new OverlappingRuleExecutionInfo[overlappers.size()];
    overlappers.copyInto(oris);

    return oris;
  }

  @Override
  public ProfileDataSet getDataSet()
  {
    return profilerData.getDataSet();
  }

  @Override
  public DecisionTable getTable()
  {
    return profilerData.getTable();
  }
}
