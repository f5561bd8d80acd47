package ui.frame.page;

/** Marks the privacy consent dialog helpers; their members are static. */
public interface PrivacyDialogContract {
}
