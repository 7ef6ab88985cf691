/**
 * Abstract class with no fields or methods of its own.
 */
abstract class Marker {
}
