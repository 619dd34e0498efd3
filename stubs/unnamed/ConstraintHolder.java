package unnamed;

/** Stand-in for the layout solver's box that holds other boxes (see ConstraintBase). */
public class ConstraintHolder extends ConstraintBase {
}
