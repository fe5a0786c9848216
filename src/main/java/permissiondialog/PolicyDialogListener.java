package permissiondialog;

/**
 * Callbacks of the user-agreement and privacy-policy dialog: the two buttons and the two links
 * in its text.
 */
public interface PolicyDialogListener {
	void onAgree();

	void onDisagree();

	void onUserAgreement();

	void onPrivacyPolicy();
}
