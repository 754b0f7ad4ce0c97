/*
 * Keeps one preferences object per LockableGroup, created on first request, that tracks whether
 * the pivot field list is shown. Outside callers go through the API view, which takes the group
 * lock around each read or write. Changing the setting notifies registered listeners, with that
 * view as the source.
 */
package app.pivot;

import app.core.ChangeNotifier;
import app.core.GroupLocal;
import app.core.LockableGroup;
import app.core.ChangeListener;
import app.core.ResourceException;
import app.core.SettingsBase;

public class PivotPreferences extends SettingsBase {
  /**
   * Built on first use. The notifier's field initializer already calls this during construction,
   * and because api has no initializer of its own it keeps that instance.
   */
  protected PivotFieldListView getApi() {
    if (api == null) {
      api = new API();
    }
    return api;
  }
  private class API extends SettingsBase.API
    implements PivotFieldListView {
    private PivotPreferences getOwner() {
      return PivotPreferences.this;
    }
    private API() {
    }
    public boolean isSelectionEnabled() {
      getLock();
      boolean result = getOwner().isSelectionEnabled();
      releaseLock();
      return result;
    }
    public void setSelectionEnabled(boolean enableSelection){
      getLock();
      // unused
      releaseLock();
    }
    public boolean isShowingFieldList() {
      getLock();
      boolean result = getOwner().isShowingFieldList();
      releaseLock();
      return result;
    }
    public void setIsShowingFieldList(boolean showing) {
      getLock();
      getOwner().setShowingFieldList(showing);
      releaseLock();
    }
    public void addListener(ChangeListener listener) {
      getLock();
      PivotPreferences.this.notifier.addListener(listener);
      releaseLock();
    }
    public void removeListener(ChangeListener listener) {
      getLock();
      PivotPreferences.this.notifier.removeListener(listener);
      releaseLock();
    }

  } // class API
  protected boolean isSelectionEnabled() {
    return showingFieldList;
  }
  /**
   * The flag is stored before listeners are notified, so listeners reading it see the new value.
   */
  protected void setShowingFieldList(boolean isShowing) {
    fieldListShown = isShowing;
    notifyChanged();
  } // setShowingFieldList();
  public boolean isShowingFieldList() { return fieldListShown; }
  private PivotPreferences(LockableGroup context) {
    super(context);
  } // Constructor()
  /**
   * A null context is rejected; otherwise the group's single instance is returned, made by
   * initialValue the first time.
   */
  public static PivotPreferences getPreferences(LockableGroup context) {
    if (context == null) {
      throw new IllegalArgumentException();
    }
    return (PivotPreferences)preferences.get(context);
  }
  /**
   * A ResourceException from listener notification is ignored, so setting the value never fails.
   */
  private void notifyChanged() {
    try {
      notifier.changed(getApi());
    } catch (ResourceException e) {
    }
  } // notifyChanged()
  private boolean showingFieldList = false;
  private boolean fieldListShown = false;
  private final transient ChangeNotifier notifier = new ChangeNotifier(getApi());
  /** Holds instance of the PreferencesApi. */
  private API api;
  /** Singleton of preferences, per group. */
  private static GroupLocal preferences = new GroupLocal() {
    protected Object initialValue(LockableGroup context) {
      return new PivotPreferences(context);
    } // initialValue()
  };
} // class PivotPreferences
