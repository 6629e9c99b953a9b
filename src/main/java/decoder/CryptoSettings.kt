/*
 * Empty marker interface; implementing types share only this type.
 */
package decoder

interface CryptoSettings
