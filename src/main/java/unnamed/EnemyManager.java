/*
 * Simulates a pool of wandering units for the current hotspot, decides when one bites near the
 * player's position, runs a tension-gauge struggle with that unit, and draws the pool. initCounts
 * fills the per-hotspot counts and spawnUnits (or reallocateForLevel) builds the per-unit arrays;
 * update and render then loop over every unit, and each unit's states entry picks its behaviour.
 * Per-unit data lives in instance arrays, while the hooked unit's index, kind, gauge and the
 * active and engaged flags are static and shared. A bite in update puts a unit into state 1, and
 * startAttack puts it into state 2. In state 2, applyMove, onKey and clampBounds move the gauge
 * and the unit until it ends in state 3 or 4. Positions and speeds are 16.16 fixed point.
 */
package unnamed;

import com.slg.j2me.lib.sys.Application;

import javax.microedition.lcdui.Graphics;

public final class EnemyManager {

    
    /**
     * Draws a count for each of the five hotspots from the matching spawnCells min/max pair.
     * Owning gear slot 0 lifts both bounds by two, so hotspot 0's range of 2..6 becomes 4..8. Must
     * run before reallocateForLevel, which reads counts.
     */
    public static final void initCounts() {
        for (int i = 0; i < counts.length; i++) {
            int min = spawnCells[i][0];
            int max = spawnCells[i][1];

            if (GameScreen.ownedGear[0]) {
                min += 2;
                max += 2;
            }

            counts[i] = GameScreen.randomRange(min, max);
        }
    }

    
    /**
     * Lowers the current hotspot's remaining count by one but not below zero, so a call at zero
     * leaves it at zero.
     */
    public static final void decrementCount() {
        if (counts[GameScreen.hotspot] > 0) {
            counts[GameScreen.hotspot]--;
        }
    }
    
    /**
     * Works only while a unit is active. A key that matches the current mode costs 7 gauge points
     * and scales one velocity component by 0.8. Mode is left by the last applyMove: mode 0
     * (forward) damps the y speed, and modes 1 and 2 (left, right) damp the x speed. Non-matching
     * keys do nothing. Example: gauge 40 with a matching key drops to 33.
     */
    public final void onKey(int keyCode) 
   {
   	if (!active) 
   	{
   		 return;
    	}
    	
    	int in_xv = 0;
    	int in_yv = 0;
   	 
   	switch (mode)
   	{
   		case 0 :	if ( (keyCode == 16) || (keyCode == 8) )
   					{
   						gauge -= 7;	  						
   						velocities[currentIndex][1] = mulFixed(velocities[currentIndex][1], FixedMath.parse("0.8"));
   					}
   					break;
		case 1 :	if (keyCode == 4)
   					{
   						gauge -= 7;
   						velocities[currentIndex][0] = mulFixed(velocities[currentIndex][0], FixedMath.parse("0.8"));
   					}
   					break;
   		case 2 :	if (keyCode == 2)
   					{
   						gauge -= 7;
   						velocities[currentIndex][0] = mulFixed(velocities[currentIndex][0], FixedMath.parse("0.8"));
   					}
   	 }
   	 
   	 // Floors the gauge at zero; a matching press at gauge 5 would otherwise leave -2.
   	 if (gauge <= 0)
   	 {
   	 	gauge = 0;
   	 }
  } 

    /**
     * Returns zero when no unit is active, so callers can ask in any state.
     */
    public final int getWeight() {
        if (active) {
            return weights[currentIndex];
        }
        return 0;
    }

    public final int getGaugeRatio() {
        // Converts the 0..100 gauge into a 16.16 fraction; divFixed shifts the numerator a further
        // 16 bits, so gauge 50 gives (50<<32)/(100<<16) = 32768, which is 0.5.
        int ratio = divFixed(gauge << 16, 100 << 16);
        return ratio;
    }

    /**
     * Weight is a number of 16-wide bands chosen by kind, plus a low part of 0..15. BOSS_A draws
     * 13..20 bands, BOSS_B 5..12 and BOSS_C 1..4, so a BOSS_B draw of 7 gives 112 plus up to 15.
     * Any other kind gets only the low part.
     */
    public static final int randomWeight(int kind) {
        int base = 0;

        switch (kind) {
            case BOSS_A:
                base = GameScreen.randomRange(13, 20) * 16;
                break;
            case BOSS_B:
                base = GameScreen.randomRange(5, 12) * 16;
                break;
            case BOSS_C:
                base = GameScreen.randomRange(1, 4) * 16;
                break;
            default:
                break;
        }

        base += GameScreen.randomRange(0, 15);
        return base;
    }

    /**
     * Counts the entries above zero; a null array counts as 0.
     */
    public static final int countPositive(int[] array) {
        int n = 0;
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                if (array[i] > 0) {
                    n++;
                }
            }
        }
        return n;
    }

    /**
     * Plain sum of the entries; a null array gives 0.
     */
    public static final int sumOf(int[] array) {
        int sum = 0;
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                sum += array[i];
            }
        }
        return sum;
    }

    /**
     * Tags unit idx only when all of these hold: gear slot 4 is owned, tagging isn't disabled, no
     * unit has been tagged since the last spawnUnits, the current hotspot is the target slot, and
     * the unit is BOSS_A. Setting legendarySpawned blocks further tags, so at most one unit per
     * spawn is tagged.
     */
    private void maybeMarkLegendary(int idx) {
        if (GameScreen.ownedGear[4] && !disabled
                && !legendarySpawned
                && GameScreen.targetSlot == GameScreen.hotspot
                && kinds[idx] == BOSS_A) {
            targeted[idx] = true;
            legendarySpawned = true;
        }
    }

    /**
     * When the hooked unit was tagged, this forces it to BOSS_A and replaces its weight with 35
     * bands plus a 1..15 draw, that is 560 plus the draw. That is above BOSS_A_MAX_WEIGHT (336.0),
     * so applyMove's weight ratio for it goes above 1 and each gauge step grows.
     */
    public final void initLegendaryFish() {
        if (legendaryHooked) {
            kinds[currentIndex] = BOSS_A;
            currentKind = BOSS_A;

            if (legendaryHooked) {
                weights[currentIndex] = 35 * 16;
                weights[currentIndex] += GameScreen.randomRange(1, 15);
            }
        }
    }

    /**
     * Rebuilds the pool using the count already drawn by initCounts for the current hotspot.
     */
    public final void reallocateForLevel() {
        spawnUnits(counts[GameScreen.hotspot]);
    }

    /**
     * Initialize the unit arrays for the given count and randomize each unit.
     */
    public final void spawnUnits(int count) {
        // Every array is replaced, so all per-unit state (states, stateTimers and fireTimers)
        // starts at zero. Because holdTimers also starts at 0, each unit picks a fresh direction
        // on its first update. The tag flag is reset here so maybeMarkLegendary can tag one unit
        // again.
        positions = new int[count][3];
        velocities = new int[count][3];
        kinds = new int[count];
        ranges = new int[count];
        states = new int[count];
        fireTimers = new int[count];
        weights = new int[count];
        stateTimers = new int[count];
        targeted = new boolean[count];
        cooldowns = new int[count];
        holdTimers = new int[count];
        sides = new byte[count];
        legendarySpawned = false;

        for (int idx = 0; idx < states.length; idx++) {
            targeted[idx] = false;
            int r = GameScreen.randomRange(0, 99);

            kinds[idx] = BOSS_C;

            // Thresholds are cumulative percentages indexed by difficulty and hotspot, and the
            // first entry above r gives the kind. Example: difficulty 1, hotspot 0 is {50, 80,
            // 100}, so r = 65 fails 50, passes 80 and becomes BOSS_B. A leading 0 means BOSS_A
            // cannot spawn there.
            int[] thresholds = spawnWeights[LevelScreen.difficulty][GameScreen.hotspot];
            for (int t = 0; t < thresholds.length; t++) {
                if (r < thresholds[t]) {
                    kinds[idx] = t;
                    break;
                }
            }

            // Runs after the kind is set, because tagging needs BOSS_A, and before the weight, so
            // a tagged unit still gets an ordinary weight here.
            maybeMarkLegendary(idx);

            weights[idx] = randomWeight(kinds[idx]);

            positions[idx][0] = GameScreen.randomRange(FixedMath.parse("-16.0"), FixedMath.parse("16.0"));
            // BOSS_A starts between 2.0 and 9.0 on the y axis; every other kind starts between
            // -8.0 and 2.0.
            if (kinds[idx] == BOSS_A) {
                positions[idx][1] = GameScreen.randomRange(FixedMath.parse("2.0"), FixedMath.parse("9.0"));
            } else {
                positions[idx][1] = GameScreen.randomRange(FixedMath.parse("-8.0"), FixedMath.parse("2.0"));
            }

            velocities[idx][0] = GameScreen.randomRange(FixedMath.parse("-0.05"), FixedMath.parse("0.05"));
            velocities[idx][1] = GameScreen.randomRange(FixedMath.parse("-0.05"), FixedMath.parse("0.05"));

            // 2.0 is the bite radius that update compares with the distance to
            // GameScreen.position. The 500..600 cooldown delays each unit's first bite check.
            ranges[idx] = FixedMath.parse("2.0");
            cooldowns[idx] = GameScreen.randomRange(500, 600);

            // Splits units between two sides by a 0..99 roll. Side 1 makes render draw the frame
            // shifted left by its own width.
            int side = GameScreen.randomRange(0, 99);
            if (side < 50) {
                sides[idx] = 0;
            } else {
                sides[idx] = 1;
            }
        }

        // Spawning leaves no unit active, so onKey and getWeight stay inert until startAttack.
        active = false;
    }

    /**
     * Apply a directional shift or gauge adjustment for the current unit.
     */
    public final void applyMove(int dir) {
        // Above 30 gauge, the step is 4 (8 with fire held) plus the integer part of 10, 9 or 7
        // times weight/max for the kind. At 30 or below, the step is 2 or 5 plus 6, 5 or 4 times
        // that ratio. Example: BOSS_A weight 300, gauge above 30, fire not held: 300/336 ≈ 0.89,
        // times 10 ≈ 8.9, truncated to 8, so the gauge rises by 12.
        int gaugeRatio = 0;
        int tempAmount = 0;

        if (gauge > 30) {
            tempAmount = GameScreen.fireHeld ? 8 : 4;

            switch (kinds[currentIndex]) {
                case BOSS_A:
                    gaugeRatio = mulFixed(FixedMath.parse("10"), divFixed(weights[currentIndex] << 16, BOSS_A_MAX_WEIGHT));
                    tempAmount += gaugeRatio < 0 ? -(-gaugeRatio >> 16) : gaugeRatio >> 16;
                    break;
                case BOSS_B:
                    gaugeRatio = mulFixed(FixedMath.parse("9"), divFixed(weights[currentIndex] << 16, BOSS_B_MAX_WEIGHT));
                    tempAmount += gaugeRatio < 0 ? -(-gaugeRatio >> 16) : gaugeRatio >> 16;
                    break;
                case BOSS_C:
                    gaugeRatio = mulFixed(FixedMath.parse("7"), divFixed(weights[currentIndex] << 16, BOSS_C_MAX_WEIGHT));
                    tempAmount += gaugeRatio < 0 ? -(-gaugeRatio >> 16) : gaugeRatio >> 16;
                    break;
                default:
                    break;
            }

            gauge += tempAmount;

            // Passing 100 caps the gauge, shows the line-broke string and sends the unit into
            // state 4 for 30..40 updates. The early return leaves velocity and mode untouched.
            // Only this high branch checks the cap.
            if (gauge > 100) {
                gauge = 100;
                FishingScreen.gamePanel.showMessage(StringTable.getString(STR_LINE_BROKE));
                states[currentIndex] = 4;
                stateTimers[currentIndex] = GameScreen.randomRange(30, 40);
                return;
            }
        } else {
            tempAmount = GameScreen.fireHeld ? 5 : 2;

            switch (kinds[currentIndex]) {
                case BOSS_A:
                    gaugeRatio = mulFixed(FixedMath.parse("6"), divFixed(weights[currentIndex] << 16, BOSS_A_MAX_WEIGHT));
                    tempAmount += gaugeRatio < 0 ? -(-gaugeRatio >> 16) : gaugeRatio >> 16;
                    break;
                case BOSS_B:
                    gaugeRatio = mulFixed(FixedMath.parse("5"), divFixed(weights[currentIndex] << 16, BOSS_B_MAX_WEIGHT));
                    tempAmount += gaugeRatio < 0 ? -(-gaugeRatio >> 16) : gaugeRatio >> 16;
                    break;
                case BOSS_C:
                    gaugeRatio = mulFixed(FixedMath.parse("4"), divFixed(weights[currentIndex] << 16, BOSS_C_MAX_WEIGHT));
                    tempAmount += gaugeRatio < 0 ? -(-gaugeRatio >> 16) : gaugeRatio >> 16;
                    break;
                default:
                    break;
            }

            gauge += tempAmount;
        }

        // The new speed is a base for the kind (0.08, 0.07 or 0.04) plus 0.05 times the gauge
        // fraction. Example: BOSS_A at gauge 50 moves 0.08 + 0.025 = 0.105 per update.
        switch (kinds[currentIndex]) {
            case BOSS_A:
                gaugeRatio = FixedMath.parse("0.08") + mulFixed(FixedMath.parse("0.05"), getGaugeRatio());
                break;
            case BOSS_B:
                gaugeRatio = FixedMath.parse("0.07") + mulFixed(FixedMath.parse("0.05"), getGaugeRatio());
                break;
            case BOSS_C:
                gaugeRatio = FixedMath.parse("0.04") + mulFixed(FixedMath.parse("0.05"), getGaugeRatio());
                break;
            default:
                break;
        }

        // The speed goes into one axis and the other axis is zeroed. Mode records the axis so
        // onKey knows which key damps it. A dir outside 0..2 leaves velocity and mode as they
        // were.
        if (dir == DIR_LEFT) {
            velocities[currentIndex][0] = -gaugeRatio;
            velocities[currentIndex][1] = 0;
            mode = DIR_LEFT;
        } else if (dir == DIR_RIGHT) {
            velocities[currentIndex][0] = gaugeRatio;
            velocities[currentIndex][1] = 0;
            mode = DIR_RIGHT;
        } else if (dir == DIR_FORWARD) {
            velocities[currentIndex][0] = 0;
            velocities[currentIndex][1] = gaugeRatio;
            mode = DIR_FORWARD;
        }
    }

    /**
     * update does not handle state 3 and render does not draw it, so the unit drops out of play.
     */
    public final void setFleeing() {
        states[currentIndex] = 3;
    }

    /**
     * Starts the struggle with the hooked unit: state 2, active set, and a starting gauge of 50,
     * 65 or 75 by kind.
     */
    public final void startAttack() {
        states[currentIndex] = 2;
        active = true;

        switch (kinds[currentIndex]) {
            case BOSS_A:
                gauge = 50;
                break;
            case BOSS_B:
                gauge = 65;
                break;
            case BOSS_C:
                gauge = 75;
                break;
            default:
                break;
        }

        GameScreen.distance = FixedMath.parse("120.0");

        if (MainMenuScreen.vibrateOn) {
            // Vibration lasts 500 ms per step above BOSS_C: 1500 for BOSS_A, 1000 for BOSS_B, 500
            // for BOSS_C.
            Application.display.vibrate(500 * (BOSS_C + 1 - kinds[currentIndex]));
        }
    }

    public final void update() {
        for (int i = 0; i < states.length; i++) {
            // Counts the bite cooldown down by the frame's elapsed time, floored at zero; the bite
            // check needs exactly 0.
            cooldowns[i] = 0 > (cooldowns[i] - Application.frameTime) ? 0 : (cooldowns[i] - Application.frameTime);

            // State 0 wanders, 1 runs after a bite, 2 fights during the struggle, and 4 drifts
            // back to wandering; 3 and any other value are skipped.
            switch (states[i]) {
                case 0:
                    move(i);
                    clampBounds(i);

                    // Periodically pick a new direction
                    if (--holdTimers[i] <= 0) {
                        // Direction changes every 15..30 updates. At each change, a roll under 5
                        // spawns sprite 6 at the unit's projected screen point.
                        holdTimers[i] = GameScreen.randomRange(15, 30);

                        Projector.project(projected, positions[i]);
                        int mx = projected[0] < 0 ? -(-projected[0] >> 16) : projected[0] >> 16;
                        int my = projected[1] < 0 ? -(-projected[1] >> 16) : projected[1] >> 16;

                        if (GameScreen.randomRange(0, 99) < 5) {
                            GameScreen.spawnSprite(6, mx, my);
                        }

                        // BOSS_A gets the widest sideways speed range but the narrowest depth
                        // range; BOSS_C has the narrowest sideways range.
                        switch (kinds[i]) {
                            case BOSS_A:
                                velocities[i][0] = GameScreen.randomRange(FixedMath.parse("-0.3"), FixedMath.parse("0.3"));
                                velocities[i][1] = GameScreen.randomRange(FixedMath.parse("-0.05"), FixedMath.parse("0.05"));
                                break;
                            case BOSS_B:
                                velocities[i][0] = GameScreen.randomRange(FixedMath.parse("-0.2"), FixedMath.parse("0.2"));
                                velocities[i][1] = GameScreen.randomRange(FixedMath.parse("-0.1"), FixedMath.parse("0.1"));
                                break;
                            case BOSS_C:
                                velocities[i][0] = GameScreen.randomRange(FixedMath.parse("-0.1"), FixedMath.parse("0.1"));
                                velocities[i][1] = GameScreen.randomRange(FixedMath.parse("-0.1"), FixedMath.parse("0.1"));
                                break;
                            default:
                                break;
                        }
                    }

                    // While any unit is hooked or fighting, no unit can bite.
                    if (active || engaged) {
                        break;
                    }

                    offset[0] = GameScreen.position[0] - positions[i][0];
                    offset[1] = GameScreen.position[1] - positions[i][1];

                    int distance = VectorMath.length(offset);

                    // A bite needs the unit within its range of GameScreen.position, position[2]
                    // at 0, and the cooldown at zero. The check restarts the cooldown at 2000
                    // whether or not a bite follows.
                    if (distance < ranges[i] && GameScreen.position[2] == 0 && cooldowns[i] == 0) {
                        cooldowns[i] = 2000;

                        int r1 = GameScreen.randomRange(0, 99);
                        // chanceTable gives the percent chance by selected lure and kind. A tagged
                        // unit ignores the table and can bite only on lure 4. A second roll must
                        // then be 70 or less.
                        boolean attack = r1 < chanceTable[GameScreen.selectedLure][kinds[i]];

                        if (targeted[i]) {
                            attack = GameScreen.selectedLure == 4;
                        }


                        r1 = GameScreen.randomRange(0, 100);

                        if (attack && r1 <= 70) {
                            // Hooking resets the gauge to 0 and makes this unit currentIndex, so
                            // the applyMove below takes its low-gauge branch for this unit.
                            gauge = 0;
                            engaged = true;

                            if (MainMenuScreen.vibrateOn) {
                                Application.display.vibrate(100);
                            }

                            states[i] = 1;
                            currentKind = kinds[i];
                            currentIndex = i;

                            applyMove(GameScreen.randomRange(0, 2));

                            if (targeted[i]) {
                                legendaryHooked = true;
                            } else {
                                legendaryHooked = false;
                            }

                            // The run lasts 10..15 updates for BOSS_A, 15..20 for BOSS_B and
                            // 20..30 for BOSS_C, with the unit's velocity multiplied by five.
                            switch (currentKind) {
                                case BOSS_A:
                                    stateTimers[i] = GameScreen.randomRange(10, 15);
                                    break;
                                case BOSS_B:
                                    stateTimers[i] = GameScreen.randomRange(15, 20);
                                    break;
                                case BOSS_C:
                                    stateTimers[i] = GameScreen.randomRange(20, 30);
                                    break;
                                default:
                                    break;
                            }

                            velocities[i][0] = mulFixed(velocities[i][0], FixedMath.parse("5.0"));
                            velocities[i][1] = mulFixed(velocities[i][1], FixedMath.parse("5.0"));
                            Game.onBite();
                        }
                    }
                    break;

                case 1:
                    // While running, the hooked unit drags GameScreen.position along with it.
                    GameScreen.moving = true;
                    move(i);
                    clampBounds(i);

                    GameScreen.position[0] = positions[i][0];
                    GameScreen.position[1] = positions[i][1];

                    // When the run ends, engaged clears, pauseTimer is set to 1000, and the unit
                    // gets a fresh direction at three times speed. It then recovers in state 4 for
                    // 30..40 updates.
                    if (--stateTimers[i] < 0) {
                        engaged = false;
                        pauseTimer = 1000;
                        applyMove(GameScreen.randomRange(0, 2));
                        velocities[i][0] = mulFixed(velocities[i][0], FixedMath.parse("3.0"));
                        velocities[i][1] = mulFixed(velocities[i][1], FixedMath.parse("3.0"));
                        states[i] = 4;
                        stateTimers[i] = GameScreen.randomRange(30, 40);
                        break;
                    }

                    // In the last 20 updates of a timed state the unit slows by 10% per update;
                    // 0.3 falls to about 0.036 after 20.
                    if (stateTimers[i] < 20) {
                        velocities[i][0] = mulFixed(velocities[i][0], FixedMath.parse("0.9"));
                        velocities[i][1] = mulFixed(velocities[i][1], FixedMath.parse("0.9"));
                    }
                    break;

                case 2:
                    // attackCooldown is a single field shared by all units. When it runs out, it
                    // is reset by the hooked kind and the unit gets a new direction. If applyMove
                    // broke the line (state 4), the rest of this case is skipped.
                    if (--attackCooldown < 0) {
                        switch (currentKind) {
                            case BOSS_A:
                                attackCooldown = GameScreen.randomRange(28, 30);
                                break;
                            case BOSS_B:
                                attackCooldown = GameScreen.randomRange(31, 35);
                                break;
                            case BOSS_C:
                                attackCooldown = GameScreen.randomRange(36, 40);
                                break;
                            default:
                                break;
                        }

                        applyMove(GameScreen.randomRange(0, 2));

                        if (states[i] != 2) {
                            break;
                        }
                    }

                    // didef is the integer y gap between the unit and GameScreen.aim. At -8 or
                    // less the struggle ends: a round starts, the unit goes to state 3 and the
                    // hotspot count drops.
                    int dz = positions[i][1] - GameScreen.aim[1];
                    int didef = dz < 0 ? -(-dz >> 16) : dz >> 16;
                    Projector.project(projected, positions[i]);

                    int sx = projected[0] < 0 ? -(-projected[0] >> 16) : projected[0] >> 16;
                    int sy = projected[1] < 0 ? -(-projected[1] >> 16) : projected[1] >> 16;
                    int t = 0;

                    // A gauge of 20 or less lengthens every sprite interval below by 3 updates.
                    if (gauge <= 20) {
                        t = 3;
                    }

                    if (didef <= -8) {
                        FishingScreen.gamePanel.startRound();
                        states[i] = 3;
                        decrementCount();
                        break;
                    } else if (didef <= 2) {
                        GameScreen.spawnSprite(4, 0, 0);
                        if (--fireTimers[i] <= 0) {
                            fireTimers[i] = GameScreen.randomRange(10 + t, 15 + t);
                            GameScreen.spawnSprite(2, sx, sy);
                            GameScreen.spawnSprite(3, sx, sy);
                        }
                    } else if (didef <= 10) {
                        if (--fireTimers[i] <= 0) {
                            fireTimers[i] = GameScreen.randomRange(10 + t, 15 + t);

                            if (GameScreen.randomRange(0, 10) < 5) {
                                GameScreen.spawnSprite(2, sx, sy);
                            } else {
                                GameScreen.spawnSprite(3, sx, sy);
                            }
                        }
                    } else if (didef <= 13) {
                        if (--fireTimers[i] <= 0) {
                            fireTimers[i] = GameScreen.randomRange(15 + t, 20 + t);
                            GameScreen.spawnSprite(1, sx, sy);
                        }
                        GameScreen.clearBosses();
                    } else {
                        if (--fireTimers[i] <= 0) {
                            fireTimers[i] = GameScreen.randomRange(10 + t, 15 + t);
                            GameScreen.spawnSprite(0, sx, sy);
                        }
                        GameScreen.clearBosses();
                    }

                    // Movement runs after the band check, so the gap is measured from the previous
                    // update's position.
                    move(i);
                    clampBounds(i);

                    GameScreen.position[0] = positions[i][0];
                    GameScreen.position[1] = positions[i][1];
                    break;

                case 4:
                    move(i);
                    clampBounds(i);

                    if (--stateTimers[i] < 0) {
                        states[i] = 0;
                        break;
                    }

                    if (stateTimers[i] < 20) {
                        velocities[i][0] = mulFixed(velocities[i][0], FixedMath.parse("0.9"));
                        velocities[i][1] = mulFixed(velocities[i][1], FixedMath.parse("0.9"));
                    }
                    break;

                default:
                    break;
            }
        }
    }

    public final void setRecovering() {
        FishingScreen.gamePanel.showMessage(StringTable.getString(STR_LINE_BROKE));
        states[currentIndex] = 4;
        stateTimers[currentIndex] = GameScreen.randomRange(30, 40);
    }

    /**
     * Keeps x within ±917504 (±14.0 in 16.16) and y at most 1048576 (16.0), reversing the velocity
     * on an axis whenever it hits a wall.
     */
    public final void clampBounds(int idx) {
        if (positions[idx][0] < -917504) {
            positions[idx][0] = -917504;
            velocities[idx][0] = -velocities[idx][0];
        }

        if (positions[idx][0] > 917504) {
            positions[idx][0] = 917504;
            velocities[idx][0] = -velocities[idx][0];
        }

        if (positions[idx][1] > 1048576) {
            positions[idx][1] = 1048576;
            velocities[idx][1] = -velocities[idx][1];

            // Reaching the far y wall during an active struggle ends it in state 3 with the
            // line-broke message.
            if (active && states[idx] == 2) {
                states[idx] = 3;
                FishingScreen.gamePanel.showMessage(StringTable.getString(STR_LINE_BROKE));
            }
        }

        // The near wall at -655360 (-10.0) applies only while no unit is active, so during a
        // struggle a unit can move below it.
        if (!active && positions[idx][1] < -655360) {
            positions[idx][1] = -655360;
            velocities[idx][1] = -velocities[idx][1];
        }
    }

    public final void move(int idx) {
        // Adds one update of velocity as is, with no frame-time scaling.
        positions[idx][0] += velocities[idx][0];
        positions[idx][1] += velocities[idx][1];
    }

    // 16.16 fixed-point multiply, rounding toward zero
    private static int mulFixed(int a, int b) {
        // Widening to long keeps the 32x32-bit product from overflowing before the shift back; for
        // example 3.0 × 0.5 is 196608 × 32768 >> 16 = 98304, which is 1.5.
        return ((a ^ b) & 0x80000000) != 0 ? -(int) ((long) -a * b >> 16) : (int) ((long) a * b >> 16);
    }

    // 16.16 fixed-point divide
    private static int divFixed(int a, int b) {
        // Widening to long before the extra 16-bit shift keeps the numerator from overflowing; 1.0
        // / 4.0 gives (65536<<16) / 262144 = 16384, which is 0.25.
        return (int) (((long) a << 16) / b);
    }

    public final void render(Graphics g) {
        // Advances the phase by 10 per frame and wraps it into 0..255; the phase drives the
        // pulsing marker radius.
        pulsePhase += 10;
        if (pulsePhase > 255) {
            pulsePhase -= 256;
        }

        // Only states 0, 1 and 4 are drawn here.
        for (int i = 0; i < states.length; i++) {
            switch (states[i]) {
                case 0:
                case 1:
                case 4:
                    Projector.project(projected, positions[i]);
                    int x = projected[0] < 0 ? -(-projected[0] >> 16) : projected[0] >> 16;
                    int y = projected[1] < 0 ? -(-projected[1] >> 16) : projected[1] >> 16;

                    // Picks a frame by screen y band: up to scale(150) is frame 0, then frames 1,
                    // 2 and 3 up to scale(320). Below scale(320) the frame falls back to 0.
                    int level = 0;
                    if (y <= Game.scale(150)) {
                        level = 0;
                    } else if (y <= Game.scale(190)) {
                        level = 1;
                    } else if (y <= Game.scale(200)) {
                        level = 2;
                    } else if (y <= Game.scale(320)) {
                        level = 3;
                    }

                    if (sides[i] == 0) {
                        FishingScreen.fishInWaterAnim.drawFrame(g, level, x, y);
                    } else {
                        FishingScreen.fishInWaterAnim.drawFrame(g, level,
                                x - FishingScreen.fishInWaterAnim.getRegionWidth(level), y);
                    }

                    // Gear slot 3 marks BOSS_A units and gear slot 4 marks the tagged unit. Each
                    // marker is a 3x3 dot plus a circle whose radius is 2 plus the integer part of
                    // three times the sine of the phase. The clip is first reset to the full
                    // screen when SpriteSheet flags one as pending.
                    if (GameScreen.ownedGear[3] && kinds[i] == BOSS_A) {
                        if (SpriteSheet.clipPending) {
                            g.setClip(0, 0, Game.halfWidth * 2, Game.halfHeight * 2);
                            SpriteSheet.clipPending = false;
                        }

                        g.setColor(12806144);
                        g.fillRect(x - 1, y - 1, 3, 3);

                        // The phase is shifted into the 16.16 integer part before the sine call.
                        int angle = FixedMath.sin(pulsePhase << 16);
                        int scaled = mulFixed(0x30000, angle);
                        int r = 2 + (scaled < 0 ? -(-scaled >> 16) : scaled >> 16);
                        g.setColor(10612067);
                        g.drawArc(x - r, y - r, r << 1, r << 1, 0, 360);
                    }

                    if (GameScreen.ownedGear[4] && targeted[i] && !disabled) {
                        if (SpriteSheet.clipPending) {
                            g.setClip(0, 0, Game.halfWidth * 2, Game.halfHeight * 2);
                            SpriteSheet.clipPending = false;
                        }

                        g.setColor(12216789);
                        g.fillRect(x - 1, y - 1, 3, 3);

                        int angle = FixedMath.sin(pulsePhase << 16);
                        int scaled = mulFixed(0x30000, angle);
                        int r = 2 + (scaled < 0 ? -(-scaled >> 16) : scaled >> 16);
                        g.setColor(10676466);
                        g.drawArc(x - r, y - r, r << 1, r << 1, 0, 360);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Updates left before the next direction change in the struggle; one value is shared by every
     * unit.
     */
    public int attackCooldown;

    /**
     * Per-unit arrays, all the same length as states after spawnUnits. Index [0] is x and [1] is y
     * in 16.16; [2] is never written here and stays 0.
     */
    public int[][] positions;
    public int[][] velocities;
    public int[] kinds;
    public int[] ranges;
    /**
     * Holds values 0..4, with the meanings given in update.
     */
    public int[] states;
    public int[] fireTimers;
    public int[] weights;
    public int[] stateTimers;
    public boolean[] targeted;
    public int[] cooldowns;
    public int[] holdTimers;
    public byte[] sides;
    /**
     * Struggle tension, held within 0..100 by onKey and applyMove; it is static, so all instances
     * share it.
     */
    public static int gauge;
    /**
     * Axis set by the last applyMove: DIR_FORWARD, DIR_LEFT or DIR_RIGHT.
     */
    public static int mode = 0;
    private static final int BOSS_A = 0;
    private static final int BOSS_B = 1;
    private static final int BOSS_C = 2;
    /**
     * StringTable index of the line-broke message.
     */
    private static final int STR_LINE_BROKE = 90;
    /**
     * Scratch arrays reused on each update and render; offset[2] is never written here and stays
     * 0.
     */
    public int[] offset = new int[3];
    public int[] projected = new int[4];
    private static final int DIR_LEFT = 1;
    private static final int DIR_RIGHT = 2;
    private static final int DIR_FORWARD = 0;
    /**
     * Weight limits in 16.16: 336, 208 and 80, each exactly one 16-wide band above the largest
     * randomWeight for the kind.
     */
    private static final int BOSS_A_MAX_WEIGHT = 0x01500000;
    private static final int BOSS_B_MAX_WEIGHT = 0x00d00000;
    private static final int BOSS_C_MAX_WEIGHT = 0x00500000;
    /**
     * active is set by startAttack and engaged by a bite; either one blocks new bites.
     */
    public static boolean active = false;
    public static boolean engaged = false;
    public static int pauseTimer = 0;
    public static int currentKind;
    public static int currentIndex;

    public static boolean legendaryHooked;

    /**
     * Indexed [difficulty][hotspot][kind] as cumulative percentage thresholds for spawnUnits;
     * every row ends with 100.
     */
    private static final int[][][] spawnWeights = new int[][][]{
        new int[][]{
            new int[]{10, 40, 100},
            new int[]{0, 30, 100},
            new int[]{0, 10, 100},
            new int[]{0, 25, 100},
            new int[]{0, 10, 100}
        },
        new int[][]{
            new int[]{50, 80, 100},
            new int[]{20, 45, 100},
            new int[]{10, 40, 100},
            new int[]{15, 40, 100},
            new int[]{0, 10, 100}
        },
        new int[][]{
            new int[]{70, 95, 100},
            new int[]{40, 60, 100},
            new int[]{10, 50, 100},
            new int[]{30, 60, 100},
            new int[]{10, 30, 100}
        }
    };
    /**
     * Per-hotspot min and max counts passed to randomRange by initCounts.
     */
    private static final int[][] spawnCells = new int[][]{
        new int[]{2, 6},
        new int[]{4, 6},
        new int[]{5, 10},
        new int[]{2, 10},
        new int[]{5, 10}
    };
    /**
     * Bite chance in percent, indexed [lure][kind]; a 0 blocks that bite except through the tag
     * override.
     */
    private static final int[][] chanceTable = new int[][]{
        new int[]{0, 0, 100},
        new int[]{0, 25, 80},
        new int[]{20, 60, 30},
        new int[]{50, 60, 0},
        new int[]{80, 0, 0}
    };
    /**
     * Units per hotspot, filled by initCounts and lowered by decrementCount.
     */
    public static int[] counts = new int[5];
    /**
     * When set, stops tagging and hides the tag marker.
     */
    public static boolean disabled = false;
    public static boolean legendarySpawned = false;
    public int pulsePhase = 0;
}
