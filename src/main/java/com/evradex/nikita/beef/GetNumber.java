package com.evradex.nikita.beef;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.ref.WeakReference;

/**
 * After a sign-in: asks for the phone and birthday, with the signed-in name, surname and e-mail
 * shown, and saves the user through CreateUserTask.
 */
public class GetNumber extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        MyApplication app = (MyApplication) getApplication();
        ((EditText) findViewById(R.id.eName)).setText(app.getName1());
        ((EditText) findViewById(R.id.eSurName)).setText(app.getSurname());
        ((EditText) findViewById(R.id.eEmail)).setText(app.getEmail());
    }

    public void save(View v) {
        new CreateUserTask(getApplication(), this, new WeakReference<>(this)).execute(
                text(R.id.eName), text(R.id.eSurName), text(R.id.eEmail), text(R.id.ePhone), text(R.id.eBirthday));
    }

    String text(int id) {
        return ((EditText) findViewById(id)).getText().toString();
    }
}
