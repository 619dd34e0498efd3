package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the layout solver's equation system, written from SizeConstraint: each anchor has
 * a position variable, and each constraint, when added, sets its target from the variables it
 * names. The real solver's optimisation over all constraints together is not rebuilt.
 */
public class ConstraintBuilder {
    public static final class Variable {
        private double value;
    }

    private final Map<Anchor, Variable> variables = new HashMap<>();

    public Variable getVariable(Anchor anchor) {
        return variables.computeIfAbsent(anchor, a -> new Variable());
    }

    /** The anchor's position as the constraints added so far set it. */
    public int getVariableIndex(Anchor anchor) {
        return (int) Math.round(getVariable(anchor).value);
    }

    public void addConstraint(Runnable constraint) {
        constraint.run();
    }

    /** target = from + offset. */
    public static Runnable createOffsetConstraint(ConstraintBuilder system, Variable target, Variable from,
            int offset, boolean weak) {
        return () -> target.value = from.value + offset;
    }

    /** target lies at ratio of the way from start to end. */
    public static Runnable createRatioConstraint(ConstraintBuilder system, Variable target, Variable start,
            Variable end, float ratio, boolean onWidth) {
        return () -> target.value = start.value + ratio * (end.value - start.value);
    }
}
