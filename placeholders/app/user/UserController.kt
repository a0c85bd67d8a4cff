// Temporary placeholder: stands in for the real class until its own file joins the build; delete it then.
package app.user

class UserController
