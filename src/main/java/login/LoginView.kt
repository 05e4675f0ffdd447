package login

/**
 * The login screen as its presenter sees it (implemented by LoginActivity).
 */
interface LoginView
