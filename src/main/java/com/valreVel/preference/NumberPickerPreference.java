/*
 * Shows an integer setting as a dialog holding a NumberPicker, bounded by a min and max read from
 * XML attributes (defaults 0 and 100). The current value lives in value. onSetInitialValue and
 * state restore go through setValue, which persists and notifies. A positive dialog close instead
 * reads the picker, asks the change listener, and persists. When the preference is not persistent,
 * the value survives configuration changes in the nested SavedState parcel.
 */
package com.valreVel.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.NumberPicker;

import unnamed.R;

public class NumberPickerPreference extends DialogPreference {
  private int minValue;
  private int maxValue;
  private int value;
  /**
   * Stays false until the first setValue, so that first call persists even when the value equals
   * the initial 0.
   */
  private boolean valueSet;
  private NumberPicker picker;

  public NumberPickerPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
    setDialogLayoutResource(R.layout.preference_number_picker);
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NumberPickerPreference, 0, 0);
    try {
      // Read by position in the obtained array: max at 0, min at 1.
      maxValue = a.getInt(0, 100);
      minValue = a.getInt(1, 0);
    } finally {
      a.recycle();
    }
  }

  public void setValue(int value) {
    // Always persist the first time; notify only when the value changes.
    final boolean changed = (this.value != value);
    if (changed || !valueSet) {
      this.value = value;
      valueSet = true;
      if (shouldPersist()) {
        persistInt(this.value);
      }
      if (changed) {
        notifyDependencyChange(shouldDisableDependents());
        notifyChanged();
      }
    }
  }

  @Override
  protected void onBindDialogView(View view) {
    super.onBindDialogView(view);
    picker = (NumberPicker)view.findViewById(R.id.np_number);
    // The bounds are applied before setValue, so with wrapping off NumberPicker clamps the value,
    // e.g. 150 with max 100 shows 100.
    picker.setWrapSelectorWheel(false);
    picker.setMaxValue(maxValue);
    picker.setMinValue(minValue);
    picker.setValue(value);
  }

  @Override
  protected void onDialogClosed(boolean positiveResult) {
    super.onDialogClosed(positiveResult);
    if (positiveResult) {
      int tempValue = picker.getValue();
      // A listener that returns false leaves value unchanged. This path calls neither
      // notifyChanged nor notifyDependencyChange.
      if (callChangeListener(tempValue)) {
        this.value = tempValue;
        if (shouldPersist()) persistInt(this.value);
      }
    }
  }

  @Override
  protected Object onGetDefaultValue(TypedArray a, int index) {
    // A missing default reads as 0.
    return a.getInt(index, 0);
  }

  @Override
  protected void onRestoreInstanceState(Parcelable state) {

    // A null state or another class's state goes to the superclass untouched.
    if (state == null || !state.getClass().equals(SavedState.class)) {
      // Didn't save state for us in onSaveInstanceState
      super.onRestoreInstanceState(state);
      return;
    }

    SavedState myState = (SavedState)state;
    super.onRestoreInstanceState(myState.getSuperState());
    setValue(myState.value);

  }

  @Override
  protected Parcelable onSaveInstanceState() {
    final Parcelable superState = super.onSaveInstanceState();
    // Check whether this Preference is persistent (continually saved)
    if (isPersistent()) {
      // No need to save instance state since it's persistent,
      // use superclass state
      return superState;
    }

    // Create instance of custom BaseSavedState
    final SavedState myState = new SavedState(superState);
    // Set the state's value with the class member that holds current setting value
    myState.value = value;
    return myState;
  }

  @Override
  protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
    // When restoring, the current value (0 on first run) is the fallback. Otherwise defaultValue
    // is cast to Integer, which matches what onGetDefaultValue returns.
    setValue(restorePersistedValue ? getPersistedInt(value) : (Integer)defaultValue);
  }

  // SavedState class
  static class SavedState extends BaseSavedState {
    /**
     * Written after the super state and read back in the same order by the Parcel constructor.
     */
    int value;      // Standard preference state

    public SavedState(Parcel source) {
      super(source);
      value = source.readInt();
    }

    public SavedState(Parcelable superState) {
      super(superState);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      super.writeToParcel(dest, flags);
      dest.writeInt(value);
    }

    public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
      @Override
      public SavedState createFromParcel(Parcel in) {
        return new SavedState(in);
      }

      @Override
      public SavedState[] newArray(int size) {
        return new SavedState[size];
      }
    };
  }
}
