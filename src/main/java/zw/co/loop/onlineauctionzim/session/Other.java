/*
 * Declares a public class with no fields, constructors or methods.
 */
package zw.co.loop.onlineauctionzim.session;

public class Other {
}
