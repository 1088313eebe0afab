/*
 * Collects the program's user-facing message boxes as static methods with no state. Each method
 * shows a JOptionPane message dialog with a null parent, so the box is centred on the screen
 * rather than over a window. Each call blocks until the user closes the box. Title and text come
 * from Client's bundle, mostly under keys named "ErrorDialogs.<name>.text" and
 * "ErrorDialogs.<name>Title.text". Callers such as DeleteGroupDialog and ForgotPasswordDialog show
 * the message and then return or keep their own dialog open.
 */
package t094.client.gui.dialog;

import javax.swing.JOptionPane;

import t094.client.model.Client;

/**
 * Only static methods are declared, so callers use the class name directly and never need an
 * instance.
 */
public class ErrorDialogs {

	/**
	 * Uses the error icon, like noConnection, cantAddUser, noSuchUser and closeWindow. Most of the
	 * other methods use the warning icon.
	 */
	public static void wrongUserdata() {
		JOptionPane.showMessageDialog(null, 
				Client.getBUNDLE().getString("ErrorDialogs.wrongUserdata.text"),
				Client.getBUNDLE().getString("ErrorDialogs.wrongUserdataTitle.text"),
				JOptionPane.ERROR_MESSAGE);
	}

	public static void noConnection() {
		JOptionPane.showMessageDialog(null,
				Client.getBUNDLE().getString("ErrorDialogs.noConnection.text"),
				Client.getBUNDLE().getString("ErrorDialogs.noConnectionTitle.text"),
				JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Uses the information icon, as cantRegister and passwordChanged do, so the box does not look
	 * like a failure.
	 */
	public static void registered() {
		JOptionPane.showMessageDialog(null,
				Client.getBUNDLE().getString("ErrorDialogs.registered.text"), 
				Client.getBUNDLE().getString("ErrorDialogs.registeredTitle.text"),
				JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Unlike the other "cant" methods, this one uses the information icon rather than the error
	 * icon.
	 */
	public static void cantRegister() {
		JOptionPane.showMessageDialog(null,
				Client.getBUNDLE().getString("ErrorDialogs.cantRegister.text"), 
				Client.getBUNDLE().getString("ErrorDialogs.cantRegisterTitle.text"),
				JOptionPane.INFORMATION_MESSAGE);
	}

	public static void noSuchUser() {
		JOptionPane.showMessageDialog(null, 
				Client.getBUNDLE().getString("ErrorDialogs.noSuchUser.text"),
				Client.getBUNDLE().getString("ErrorDialogs.noSuchUserTitle.text"),
				JOptionPane.ERROR_MESSAGE);
	}

	public static void cantAddUser() {
		JOptionPane.showMessageDialog(null, 
				Client.getBUNDLE().getString("ErrorDialogs.cantAddUser.text"),
				Client.getBUNDLE().getString("ErrorDialogs.cantAddUserTitle.text"),
				JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Warning-level message boxes start here. This one and selectReceiver show a warning about a
	 * selection.
	 */
	public static void selectData() {
		JOptionPane.showMessageDialog(null, 
				Client.getBUNDLE().getString("ErrorDialogs.selectData.text"),
				Client.getBUNDLE().getString("ErrorDialogs.selectDataTitle.text"),
				JOptionPane.WARNING_MESSAGE);
	}

	public static void selectReceiver() {
		JOptionPane.showMessageDialog(null,
				Client.getBUNDLE().getString("ErrorDialogs.selectReceiver.text"), 
				Client.getBUNDLE().getString("ErrorDialogs.selectReceiverTitle.text"), 
				JOptionPane.WARNING_MESSAGE);
	}

	/**
	 * Its bundle keys follow the method name, so renaming the method and renaming the keys are
	 * separate changes.
	 */
	public static void removeGroup() {
		JOptionPane.showMessageDialog(null, 
				Client.getBUNDLE().getString("ErrorDialogs.removeGroup.text"), 
				Client.getBUNDLE().getString("ErrorDialogs.removeGroupTitle.text"), 
				JOptionPane.WARNING_MESSAGE);
	}

	public static void fileSize() {
		JOptionPane.showMessageDialog(null, 
				Client.getBUNDLE().getString("ErrorDialogs.fileSize.text"), 
				Client.getBUNDLE().getString("ErrorDialogs.fileSizeTitle.text"), 
				JOptionPane.WARNING_MESSAGE);
	}

	/**
	 * Paired with wrongNewPass. Both share the same warning type and title layout, and each reads
	 * its own keys.
	 */
	public static void wrongOldPass() {
		JOptionPane.showMessageDialog(null, 
				Client.getBUNDLE().getString("ErrorDialogs.wrongOldPass.text"), 
				Client.getBUNDLE().getString("ErrorDialogs.wrongOldPassTitle.text"), 
				JOptionPane.WARNING_MESSAGE);
	}

	public static void wrongNewPass() {
		JOptionPane.showMessageDialog(null, 
				Client.getBUNDLE().getString("ErrorDialogs.wrongNewPass.text"), 
				Client.getBUNDLE().getString("ErrorDialogs.wrongNewPassTitle.text"), 
				JOptionPane.WARNING_MESSAGE);
	}

	/**
	 * Uses the information icon, so this box appears among the warnings but reports an outcome
	 * rather than a problem.
	 */
	public static void passwordChanged() {
		JOptionPane.showMessageDialog(null, 
				Client.getBUNDLE().getString("ErrorDialogs.passwordChanged.text"), 
				Client.getBUNDLE().getString("ErrorDialogs.passwordChangedTitle.text"), 
				JOptionPane.INFORMATION_MESSAGE);
	}
	
	public static void logInputInvalid() {
		JOptionPane.showMessageDialog(null, 
				Client.getBUNDLE().getString("ErrorDialogs.logInputInvalid.text"), 
				Client.getBUNDLE().getString("ErrorDialogs.logInputInvalidTitle.text"), 
				JOptionPane.WARNING_MESSAGE);
	}

	public static void groupAlreadyExists() {
		JOptionPane.showMessageDialog(null, 
				Client.getBUNDLE().getString("ErrorDialogs.groupAlreadyExists.text"), 
				Client.getBUNDLE().getString("ErrorDialogs.groupAlreadyExistsTitle.text"), 
				JOptionPane.WARNING_MESSAGE);
	}

	public static void unableToSubscribe() {
		JOptionPane.showMessageDialog(null, 
				Client.getBUNDLE().getString("ErrorDialogs.unableToSubscribe.text"), 
				Client.getBUNDLE().getString("ErrorDialogs.unableToSubscribeTitle.text"), 
				JOptionPane.WARNING_MESSAGE);
	}

	/**
	 * The keys drop the "unableTo" prefix of the method name ("ErrorDialogs.RegisterExample...").
	 * A bundle entry must match that key exactly. ForgotPasswordDialog.checkEmail calls this when
	 * an address lacks "@" or a known suffix.
	 */
	public static void unableToRegisterExample() {
		JOptionPane.showMessageDialog(null, 
				Client.getBUNDLE().getString("ErrorDialogs.RegisterExample.text"), 
				Client.getBUNDLE().getString("ErrorDialogs.RegisterExampleTitle.text"), 
				JOptionPane.WARNING_MESSAGE);
	}
	
	/**
	 * Called by ForgotPasswordDialog.checkEmail for addresses longer than 45 characters. The key
	 * again omits the "unableTo" prefix.
	 */
	public static void unableToRegisterEmailLength() {
		JOptionPane.showMessageDialog(null, 
				Client.getBUNDLE().getString("ErrorDialogs.RegisterEmailLength.text"), 
				Client.getBUNDLE().getString("ErrorDialogs.RegisterEmailLengthTitle.text"), 
				JOptionPane.WARNING_MESSAGE);
	}

	/**
	 * Uses the "RegisterNameLength" keys, following the same prefix-free naming as the two methods
	 * above.
	 */
	public static void unableToRegisterNameLength() {
		JOptionPane.showMessageDialog(null, 
				Client.getBUNDLE().getString("ErrorDialogs.RegisterNameLength.text"), 
				Client.getBUNDLE().getString("ErrorDialogs.RegisterNameLengthTitle.text"), 
				JOptionPane.WARNING_MESSAGE);
	}
	
	/**
	 * Shown by DeleteGroupDialog.removeGroup when the combo box offers no group to delete.
	 */
	public static void noGroupsAvailable() {
		JOptionPane.showMessageDialog(null, 
				Client.getBUNDLE().getString("ErrorDialogs.noGroupsAvailable.text"), 
				Client.getBUNDLE().getString("ErrorDialogs.noGroupsAvailable.text"), 
				JOptionPane.WARNING_MESSAGE);
	}

	public static void noUsers() {
		JOptionPane.showMessageDialog(null, 
				Client.getBUNDLE().getString("ErrorDialogs.noUsers.text"), 
				Client.getBUNDLE().getString("ErrorDialogs.noUsersTitle.text"), 
				JOptionPane.WARNING_MESSAGE);
	}

	public static void noLogs() {
		JOptionPane.showMessageDialog(null, 
				Client.getBUNDLE().getString("ErrorDialogs.noLogs.text"), 
				Client.getBUNDLE().getString("ErrorDialogs.noLogsTitle.text"), 
				JOptionPane.WARNING_MESSAGE);
	}

	public static void overflowLogs() {
		JOptionPane.showMessageDialog(null, 
				Client.getBUNDLE().getString("ErrorDialogs.overflowLogs.text"), 
				Client.getBUNDLE().getString("ErrorDialogs.overflowLogsTitle.text"), 
				JOptionPane.WARNING_MESSAGE);
	}

	/**
	 * Uses the warning icon with its own title key, as the neighbouring group and user messages
	 * do.
	 */
	public static void noEraseGroupBuddies() {
		JOptionPane.showMessageDialog(null, 
				Client.getBUNDLE().getString("ErrorDialogs.noEraseGroupBuddies.text"), 
				Client.getBUNDLE().getString("ErrorDialogs.noEraseGroupBuddiesTitle.text"), 
				JOptionPane.WARNING_MESSAGE);
	}

	public static void userNotFound() {
		JOptionPane.showMessageDialog(null, 
				Client.getBUNDLE().getString("ErrorDialogs.userNotFound.text"), 
				Client.getBUNDLE().getString("ErrorDialogs.userNotFoundTitle.text"), 
				JOptionPane.WARNING_MESSAGE);
	}

	public static void noConnectionToGoogle() {
		JOptionPane.showMessageDialog(null, 
				Client.getBUNDLE().getString("ErrorDialogs.noConnectionToGoogle.text"), 
				Client.getBUNDLE().getString("ErrorDialogs.noConnectionToGoogleTitle.text"), 
				JOptionPane.WARNING_MESSAGE);
	}

	public static void saveFailed() {
		JOptionPane.showMessageDialog(null, 
				Client.getBUNDLE().getString("ErrorDialogs.saveFailed.text"), 
				Client.getBUNDLE().getString("ErrorDialogs.saveFailedTitle.text"), 
				JOptionPane.WARNING_MESSAGE);
	}

	/**
	 * The final message box. It uses the error icon.
	 */
	public static void closeWindow() {
		JOptionPane.showMessageDialog(null,
				Client.getBUNDLE().getString("ErrorDialogs.closeWindow.text"), 
				Client.getBUNDLE().getString("ErrorDialogs.closeWindowTitle.text"), 
				JOptionPane.ERROR_MESSAGE);
	}
	
}
