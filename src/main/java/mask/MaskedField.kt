package mask

class MaskedField(val config: Config) {
    /** pattern: '#' marks an input slot, any other character is a literal. */
    class Config(val pattern: String?)
}
