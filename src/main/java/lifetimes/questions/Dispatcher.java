/*
 * Holds a static entry point taking an activity and a question.
 */
package lifetimes.questions;

import android.app.Activity;

public class Dispatcher {
    public static void showQuestion(Activity activity, UserMedicalConsultation question) {
    }
}
