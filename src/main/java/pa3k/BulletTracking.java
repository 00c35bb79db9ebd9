package pa3k;

import robocode.Bullet;
import robocode.Rules;

/**
 * One wave: a bullet, fired or only possible, from source toward the target's state at fire time.
 * The escape angles run from the negative to the positive angle, in bins one angle advance wide.
 */
public class BulletTracking {
    protected Aiming aiming;
    /** The shooter of an enemy wave, the target of ours. */
    protected Opponent owner;
    protected Position source, target;
    protected double targetVelocity, acceleration, power;
    protected long time;

    protected double middleAngle, negativeAngle, positiveAngle, angleAdvance;
    protected boolean negativeCut, positiveCut;

    protected double firingAngle;
    protected Object aimingInfo;
    /** Our real bullet, null for a wave that was not fired. */
    protected Bullet bullet;
    protected boolean evaded;

    public BulletTracking(Aiming aiming, Opponent owner, Position source, Position target, double targetHeading,
            double targetVelocity, double targetAcceleration, double power, long time) {
        this.aiming = aiming;
        this.owner = owner;
        this.source = source;
        this.target = target;
        this.acceleration = targetAcceleration;
        this.power = power;
        this.time = time;

        double distance = source.distance(target);
        middleAngle = source.getDirectionTo(target);
        angleAdvance = 18 / distance;
        this.targetVelocity = targetVelocity * Math.sin(targetHeading - middleAngle);

        double escape = Math.asin(Rules.MAX_VELOCITY / Rules.getBulletSpeed(power));
        positiveAngle = middleAngle + escape;
        while (positiveAngle > middleAngle && leavesField(positiveAngle, distance)) {
            positiveAngle -= angleAdvance;
            positiveCut = true;
        }
        positiveAngle = Math.max(positiveAngle, middleAngle);

        negativeAngle = middleAngle - escape;
        while (negativeAngle < middleAngle && leavesField(negativeAngle, distance)) {
            negativeAngle += angleAdvance;
            negativeCut = true;
        }
        negativeAngle = Math.min(negativeAngle, middleAngle);
    }

    protected boolean leavesField(double angle, double distance) {
        Position position = new Position(source);
        position.modify(1, distance, angle);
        return position.getWallDistance() < 18;
    }

    public Position getSource() {
        return source;
    }

    public Position getTarget() {
        return target;
    }

    public Opponent getOwner() {
        return owner;
    }

    public Object getAimingInfo() {
        return aimingInfo;
    }

    public void setAimingInfo(Object aimingInfo) {
        this.aimingInfo = aimingInfo;
    }

    public double getFiringAngle() {
        return firingAngle;
    }

    public void setFiringAngle(double firingAngle) {
        this.firingAngle = firingAngle;
    }

    /** Sets the firing angle, limited to the negative..positive range. */
    protected void recordFiringAngle(double angle) {
        double offset = AngleUtils.difference(angle, middleAngle);
        firingAngle = middleAngle + Math.max(negativeAngle - middleAngle, Math.min(positiveAngle - middleAngle, offset));
    }

    public boolean getEvaded() {
        return evaded;
    }

    public double getMiddleAngle() {
        return middleAngle;
    }

    public double getNegativeAngle() {
        return negativeAngle;
    }

    public double getPositiveAngle() {
        return positiveAngle;
    }

    /** One bin: the angle that half a robot takes at this distance. */
    public double getAngleAdvance() {
        return angleAdvance;
    }

    /** Whether the side the target moves to was cut by a wall. */
    public boolean isTowardWall() {
        return targetVelocity >= 0 ? positiveCut : negativeCut;
    }

    /** Lateral velocity, positive clockwise seen from the source. */
    public double getTargetVelocity() {
        return targetVelocity;
    }

    public double getAcceleration() {
        return acceleration;
    }

    public double getMidAngleRatio() {
        return positiveAngle == negativeAngle ? 0.5 : (middleAngle - negativeAngle) / (positiveAngle - negativeAngle);
    }

    /** 0 at the negative angle, 0.5 at the middle, 1 at the positive angle. */
    public double getAimingRatio() {
        double offset = AngleUtils.difference(firingAngle, middleAngle);
        double ratio = 0.5;
        if (offset > 0) {
            ratio = 0.5 + offset / (positiveAngle - middleAngle) / 2;
        } else if (offset < 0) {
            ratio = 0.5 - offset / (negativeAngle - middleAngle) / 2;
        }
        // Rounding in the angle arithmetic must not push a limited angle past either end.
        return Math.max(0, Math.min(1, ratio));
    }

    /** The turn at which the wave reaches the position. */
    public long getETA(Position position) {
        return time + (long) (source.distance(position) / Rules.getBulletSpeed(power));
    }

    public double[] getEscapeBins() {
        return aiming.getEscapeBins(this);
    }

    @Override
    public String toString() {
        return "wave of " + owner.name + " at " + time + ", power " + power + ", neg " + negativeAngle + ", mid "
                + middleAngle + ", pos " + positiveAngle + ", fired " + firingAngle + ", ratio " + getAimingRatio();
    }
}
