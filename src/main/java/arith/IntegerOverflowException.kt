/*
 * Checked exception extending KdfException that carries a message and no cause.
 */
package arith

import kdf.KdfException

class IntegerOverflowException(message: String) : KdfException(message)
