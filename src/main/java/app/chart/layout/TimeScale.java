/*
 * Keeps a date axis's bounds and unit settings on top of its base scale. Each setter stores its
 * value and then calls I(true). Setting a bound or the major interval or unit also clears the
 * matching automatic flag. setAutoMinimum and setAutoMaximum change only the flag and leave the
 * stored bound as it was.
 */
package app.chart.layout;

import B.D_2;
import B.UD;
import app.core.ResourceException;
import CI.KB;
import CI.SI;
import CI.X_2;

/**
 * The scale of a date axis (scale type 2): categories that are dates, laid out as categories,
 * with the bounds (date serial numbers), unit intervals and time units (3 days, 5 months,
 * 7 years) the file formats keep. Each bound and the major unit is automatic until set.
 */
public class TimeScale extends UD {
  private boolean autoMinimum;
  private boolean autoMaximum;
  private boolean autoMajorUnit;
  private double minimum;
  private double maximum;
  private int majorUnitInterval;
  private int minorUnitInterval;
  private short majorUnit;
  private short minorUnit;
  private short baseUnit;

  public TimeScale(D_2 axis) {
    super(axis);
  }

  protected TimeScale(TimeScale source, SI si) {
    super(source, si);
  }

  public KB newInstance(SI si) {
    return new TimeScale(this, si);
  }

  /**
   * Copies every field of this class first, and then the base class's state through super.copy.
   */
  public void copy(X_2 source, SI si) {
    TimeScale other = (TimeScale) source;
    autoMinimum = other.autoMinimum;
    autoMaximum = other.autoMaximum;
    autoMajorUnit = other.autoMajorUnit;
    minimum = other.minimum;
    maximum = other.maximum;
    majorUnitInterval = other.majorUnitInterval;
    minorUnitInterval = other.minorUnitInterval;
    majorUnit = other.majorUnit;
    minorUnit = other.minorUnit;
    baseUnit = other.baseUnit;
    super.copy(source, si);
  }

  public short getType() {
    return 2;
  }

  // Defaults: automatic bounds and units, one day apart.
  public void Z() {
    super.Z();
    autoMinimum = autoMaximum = autoMajorUnit = true;
    // After the defaults the getters return 0 for both bounds until a setter stores a value.
    minimum = maximum = 0;
    majorUnitInterval = minorUnitInterval = 1;
    majorUnit = minorUnit = baseUnit = 3;
  }

  public boolean isAutoMinimum() throws ResourceException {
    return autoMinimum;
  }

  /**
   * Turning the flag off keeps the last stored bound, so setAutoMinimum(false) right after the
   * defaults leaves the minimum at 0.
   */
  public void setAutoMinimum(boolean auto) throws ResourceException {
    autoMinimum = auto;
    I(true);
  }

  public boolean isAutoMaximum() throws ResourceException {
    return autoMaximum;
  }

  public void setAutoMaximum(boolean auto) throws ResourceException {
    autoMaximum = auto;
    I(true);
  }

  public double getMinimum() throws ResourceException {
    return minimum;
  }

  public void setMinimum(double value) throws ResourceException {
    minimum = value;
    autoMinimum = false;
    I(true);
  }

  public double getMaximum() throws ResourceException {
    return maximum;
  }

  public void setMaximum(double value) throws ResourceException {
    maximum = value;
    autoMaximum = false;
    I(true);
  }

  public boolean isAutoMajorUnit() {
    return autoMajorUnit;
  }

  public int getMajorUnitInterval() {
    return majorUnitInterval;
  }

  /**
   * Only the major unit has an automatic flag; setMinorUnitInterval and setMinorUnit just store
   * their value.
   */
  public void setMajorUnitInterval(int interval) {
    majorUnitInterval = interval;
    autoMajorUnit = false;
    I(true);
  }

  public void setMinorUnitInterval(int interval) {
    minorUnitInterval = interval;
    I(true);
  }

  public short getMajorUnitType() {
    return majorUnit;
  }

  /**
   * setMajorUnit and setMajorUnitInterval both clear autoMajorUnit, so setting one fixes the other
   * at its current value. After the defaults, setMajorUnit(5) leaves the interval at 1, giving one
   * month.
   */
  public void setMajorUnit(short unit) {
    majorUnit = unit;
    autoMajorUnit = false;
    I(true);
  }

  public void setMinorUnit(short unit) {
    minorUnit = unit;
    I(true);
  }

  public void setBaseUnit(short unit) {
    baseUnit = unit;
    I(true);
  }
}
