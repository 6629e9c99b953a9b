package theme

object ThemeDefaults {
    val defaultValue: Int = 0
}
