package fi.selbenix.maggio.library.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.maggio.library.standalone.databinding.MActivityLegalInformationBinding
import fi.selbenix.maggio.library.util.LocaleContextHolder

/**
 * The legal information page that the settings' app version row opens: the app's name and
 * version, then the legal notice.
 */
class LegalInformationActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = MActivityLegalInformationBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val localeContext = LocaleContextHolder.localeContext
        @Suppress("DEPRECATION")
        val versionName = packageManager.getPackageInfo(packageName, 0).versionName
        binding.legalInformationTextView.text = localeContext.getString(
            R.string.ui_legal_information_template,
            getString(R.string.app_name),
            versionName ?: "",
        )
    }
}
