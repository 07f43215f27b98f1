package com.obravan.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.obravan.gamesdk.R;

/**
 * Dialog that asks for the real name and the ID number; empty fields are refused, filled ones go
 * to the listener. Cancelable unless force.
 */
public class RealNameDialog extends AlertDialog
{
  public interface OnSubmitListener
  {
    void onSubmit(RealNameDialog dialog, String name, String idNumber);
  }

  private final OnSubmitListener mListener;

  RealNameDialog(Activity activity, boolean force, OnSubmitListener listener)
  {
    super(activity, R.style.style_permission_dialog);
    // With force, neither back nor an outside touch closes it; only a dismiss from the listener
    // does.
    setCancelable(!force);
    setCanceledOnTouchOutside(!force);
    mListener = listener;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.real_name_dialog_layout);
    // An AlertDialog keeps the soft keyboard from its fields unless these flags are cleared.
    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    final EditText name = (EditText) findViewById(R.id.real_name_edit);
    final EditText idNumber = (EditText) findViewById(R.id.real_name_id_edit);
    findViewById(R.id.dialog_confirm_btn).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Whitespace-only input counts as empty; the listener gets the trimmed values.
        String nameText = name.getText().toString().trim();
        String idText = idNumber.getText().toString().trim();
        if (nameText.isEmpty() || idText.isEmpty())
        {
          Toast.makeText(getContext(), R.string.real_name_empty, Toast.LENGTH_SHORT).show();
          return;
        }
        // The dialog stays open; the listener decides when to dismiss it.
        mListener.onSubmit(RealNameDialog.this, nameText, idText);
      }
    });
  }
}
