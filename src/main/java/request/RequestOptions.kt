/*
 * Aliases network.RequestOptions so that the api package can import it from here.
 */
package request

typealias RequestOptions = network.RequestOptions
