/*
 * Builds TextWatchers that rewrite an EditText's content into a fixed pattern on every edit, for
 * fields such as dates or card numbers. The watcher owns the field's text: it rebuilds it from the
 * digits alone, so letters and any separators the user types are discarded.
 */
package br.com.bravimex.nutrilite.helpers.calculos;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Input masks for EditTexts. In a mask, '#' takes one typed digit and any other character is
 * written as it is.
 */
public class Mask {

    /**
     * Keeps only the digits of the field and lays them into the mask, so with "#,##" typing 1, 7, 5
     * shows "1", then "1,7", then "1,75". A fixed character is written only when a digit follows
     * it, and digits beyond the mask are dropped. The cursor goes to the end.
     */
    public static TextWatcher insert(final String mask, final EditText ediTxt) {
        return new TextWatcher() {

            private boolean atualizando = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The setText below fires this watcher again; that pass is skipped.
                if (atualizando) {
                    return;
                }

                // Deleting a separator does not delete a digit, since the text is rebuilt from the
                // digits left; e.g. "1,75" with the comma erased becomes "175" and is masked back
                // to "1,75".
                String digitos = s.toString().replaceAll("[^0-9]", "");
                StringBuilder mascarado = new StringBuilder();
                int i = 0;
                for (char m : mask.toCharArray()) {
                    if (i >= digitos.length()) {
                        break;
                    }
                    if (m == '#') {
                        mascarado.append(digitos.charAt(i));
                        i++;
                    } else {
                        mascarado.append(m);
                    }
                }

                atualizando = true;
                ediTxt.setText(mascarado.toString());
                // setSelection after setText keeps the cursor inside the new text, which may be
                // shorter than what was typed.
                ediTxt.setSelection(mascarado.length());
                atualizando = false;
            }
        };
    }
}
