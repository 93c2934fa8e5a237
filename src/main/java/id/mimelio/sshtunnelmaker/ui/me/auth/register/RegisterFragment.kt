/*
 * Sign-up form that checks its fields locally with AwesomeValidation and then queries the
 * Firestore collection stm_users for the typed username. The query's success and failure listeners
 * receive the presenter, which the fragment gets from ViewModelProvider. The fragment also
 * registers itself as the presenter's model. The presenter's loading flag switches between the
 * register button and the progress bar through loadingObserver, which is added in onViewCreated
 * and removed in onDestroyView. onRegistered ends the whole auth activity with a result.
 */
package id.mimelio.sshtunnelmaker.ui.me.auth.register

import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Toast
import androidx.databinding.Observable
import androidx.databinding.ObservableBoolean
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.sshtunnel.ui.ConfigRepository
import app.login.signup.RegisterCallback
import app.login.signup.RegisterNewUserFailureListener
import app.login.signup.RegisterPresenter
import app.login.signup.UsernameQueryListener
import com.basgeekball.awesomevalidation.AwesomeValidation
import com.basgeekball.awesomevalidation.ValidationStyle
import com.basgeekball.awesomevalidation.utility.custom.SimpleCustomValidation
import com.google.android.gms.tasks.TaskExecutors
import id.mimelio.sshtunnelmaker.R
import java.util.Locale

class RegisterFragment : Fragment(), RegisterCallback {
    /**
     * Assigned in onViewCreated, so touching it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var viewModel: RegisterPresenter
    lateinit var awesomeValidation: AwesomeValidation

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_auth_register, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The presenter outlives this view (rotation); loadingObserver calls requireView().
        viewModel.loading.removeOnPropertyChangedCallback(loadingObserver)
    }

    /**
     * The replacement is the inserted text lowercased with the default locale, so typing or pasting "AbC"
     * inserts "abc". Lowercasing happens as text is entered, before validation runs.
     */
    class LowerCaseInputFilter: InputFilter.AllCaps() {
        override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence {
            // Only source[start, end) is inserted; its spans (an input method's composing text) are kept.
            val lower = source.subSequence(start, end).toString().lowercase(Locale.getDefault())
            // A plain source, or lowercasing that changes the length, gives an unspanned string
            // because span offsets would no longer line up; for example, "İ" lowercases to two
            // characters outside a Turkish locale.
            if (source !is Spanned || lower.length != end - start) return lower
            return SpannableString(lower).also { TextUtils.copySpansFrom(source, start, end, null, it, 0) }
        }
    }

    override fun showError(message: String?) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }

    override fun onRegistered() {
        val intent = Intent()
        intent.putExtra("AUTHED", true)
        // finish() closes the activity holding both tabs, returning result code 7300 with the
        // extra AUTHED set to true.
        requireActivity().setResult(7300, intent)
        requireActivity().finish()
    }

    /**
     * kind picks the minimum length: 0 needs 3 characters and 1 or 2 need 6, so "ab" fails as a
     * username and "abc" passes. Any other kind throws from compare.
     */
    class LengthValidator(private val kind: Int): SimpleCustomValidation {
        companion object {
            val usernameValidator = LengthValidator(0)
            val passwordValidator = LengthValidator(1)
            val confirmPasswordValidator = LengthValidator(2)
        }

        override fun compare(input: String): Boolean {
            return when(kind) {
                0 -> {
                    input.length >= 3
                }
                1 -> {
                    input.length >= 6
                }
                2 -> {
                    input.length >= 6
                }
                else -> {
                    throw NullPointerException()
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // viewModel
        viewModel = ViewModelProvider(this).get(RegisterPresenter::class.java)
        viewModel.model = this@RegisterFragment
        viewModel.loading.addOnPropertyChangedCallback(loadingObserver)

        // validation
        awesomeValidation = AwesomeValidation(ValidationStyle.BASIC)

        // The lookahead rejects input that is empty or only whitespace: "   " fails and " a"
        // passes.
        awesomeValidation.addValidation(requireView().findViewById<EditText>(R.id.txtName),
            "^(?!\\s*\$).+", "this field is required");

        // The * also accepts an empty username, so the length rule added next is what rejects
        // blanks; both rules must pass for this field.
        awesomeValidation.addValidation(requireView().findViewById<EditText>(R.id.txtUsername),
            "^[a-zA-Z0-9_.]*$", "Please use only alphanumeric, underscore, and dot.")

        awesomeValidation.addValidation(requireView().findViewById<EditText>(R.id.txtUsername),
            LengthValidator.usernameValidator, "min. 3 characters length")

        awesomeValidation.addValidation(requireView().findViewById<EditText>(R.id.txtEmail),
            Patterns.EMAIL_ADDRESS, "Please enter valid email address.")

        awesomeValidation.addValidation(requireView().findViewById<EditText>(R.id.txtPassword),
            LengthValidator.passwordValidator, "min. 6 characters length")

        awesomeValidation.addValidation(requireView().findViewById<EditText>(R.id.txtConfirmPassword),
            LengthValidator.confirmPasswordValidator, "min. 6 characters length")

        // When either password field is empty, the check passes and the length rules report the
        // problem; otherwise the text must match exactly, so "abc123" against "abc124" fails.
        awesomeValidation.addValidation(requireView().findViewById<EditText>(R.id.txtConfirmPassword),
            object : SimpleCustomValidation {
                override fun compare(input: String): Boolean {
                    val password: String = requireView().findViewById<EditText>(R.id.txtPassword).text.toString()
                    val confirmPassword: String = input

                    return if (confirmPassword == "" || password == "") {
                        true
                    } else {
                        confirmPassword == password
                    }
                }
            },
            "Confirmation password is not match"
        )

        // username to lowercase
        val txtUsername = requireView().findViewById<EditText>(R.id.txtUsername)
        // Assigning the array replaces every filter set on this field before, including any from
        // the layout.
        txtUsername.filters = arrayOf(LowerCaseInputFilter())

        // register button
        requireView().findViewById<Button>(R.id.btnRegister).setOnClickListener(registerClickListener)
    }

    /**
     * The sender is assumed to be an ObservableBoolean. While it is true, the button is disabled
     * and hidden so it cannot be tapped again during the request.
     */
    val loadingObserver = object : Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(sender: Observable, propertyId: Int) {
            if (((sender as ObservableBoolean).get())) {
                requireView().findViewById<Button>(R.id.btnRegister).isEnabled = false
                requireView().findViewById<Button>(R.id.btnRegister).visibility = View.GONE
                requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            } else {
                requireView().findViewById<Button>(R.id.btnRegister).isEnabled = true
                requireView().findViewById<Button>(R.id.btnRegister).visibility = View.VISIBLE
                requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            }
        }
    }

    /**
     * The field text is read before validation, and the username is already lowercase because of
     * the input filter.
     */
    val registerClickListener = object: View.OnClickListener {
        override fun onClick(v: View?) {
            val name = requireView().findViewById<EditText>(R.id.txtName).text.toString()
            val username = requireView().findViewById<EditText>(R.id.txtUsername).text.toString()
            val email = requireView().findViewById<EditText>(R.id.txtEmail).text.toString()
            val password = requireView().findViewById<EditText>(R.id.txtPassword).text.toString()
            if (awesomeValidation.validate()) {
                // Loading is set before the query starts, so the button is hidden while the
                // request runs.
                viewModel.setLoading(true)

                // Matches documents whose username equals the typed value exactly. Both listeners
                // run on the main thread through TaskExecutors.MAIN_THREAD, so they can reach the
                // presenter and the views.
                ConfigRepository.firestore.collection("stm_users")
                        .whereEqualTo("username", username)
                        .get()
                        .addOnSuccessListener(
                                TaskExecutors.MAIN_THREAD,
                                UsernameQueryListener(
                                        viewModel,
                                        username,
                                        email,
                                        password,
                                        name
                                )
                        )
                        .addOnFailureListener(
                                TaskExecutors.MAIN_THREAD,
                                RegisterNewUserFailureListener(viewModel)
                        )
            }
        }
    }
}
