/*
 * Edits an integer setting in a dialog. The dialog opens with the stored value; on OK the typed
 * number is clamped to the startRange..endRange attributes (default 0..999) and stored only if the
 * change listener accepts it.
 */
package torvovex.strumentoBT.main;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

/**
 * Impostazione intera, anche negativa, scritta in un dialogo e salvata come int (il programma la
 * legge con getInt). Il sommario mostra il valore attuale.
 */
public class NumberPickerPreference extends DialogPreference {
	private int			minimo;
	private int			massimo;
	/**
	 * Having no initializer matters: an initializer would run after super() and overwrite the
	 * value onGetDefaultValue has already set.
	 */
	private int			predefinito;	// impostato da onGetDefaultValue durante il costruttore
	private EditText	valore;

	public NumberPickerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.numberpicker);
		minimo = a.getInt(R.styleable.numberpicker_startRange, 0);
		massimo = a.getInt(R.styleable.numberpicker_endRange, 999);
		a.recycle();
		setDialogLayoutResource(R.layout.pref_number_picker);
		setDialogTitle(R.string.dialog_picker_title);
		setPositiveButtonText(R.string.dialog_set_number);
		setNegativeButtonText(R.string.dialog_cancel);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		predefinito = a.getInt(index, 0);
		return predefinito;
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		valore = (EditText) view.findViewById(R.id.pref_num_picker);
		valore.setText(String.valueOf(getPersistedInt(predefinito)));
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		if (positiveResult) {
			try {
				// Example: with the default range, 1500 becomes 999. Empty or non-numeric text
				// throws, and nothing is stored.
				int nuovo = Math.max(minimo, Math.min(massimo, Integer.parseInt(valore.getText().toString())));
				if (callChangeListener(nuovo)) {
					persistInt(nuovo);
					notifyChanged();
				}
			} catch (NumberFormatException e) {
			}
		}
	}

	@Override
	public CharSequence getSummary() {
		// Example: with -3 stored, the summary is the preference's own summary text followed by ":
		// -3".
		return super.getSummary() + ": " + getPersistedInt(predefinito);
	}
}
