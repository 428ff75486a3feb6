public class RulesAn {

    // shot state shared by the rule sets
    public static int freeSlot;
    public static int hitValue;
    public static int solidsPocketed;
    public static int stripesPocketed;
    public static int minBallIdx;
    public static int firstBallIdx = 0;
    public static boolean missed;
    public static boolean failed;
    public static int delta;
    public static boolean penalty;
    public static int firstHitBall;
    public static boolean firstShot = true;
    public static boolean skipCheck = true;
    public static int leftSide = -1;
    public static int rightSide = -1;
    public static boolean wasMissed = false;
    public static boolean shouldRetry = false;

    // scoring to 8 points; a foul puts one ball back
    public static void scoreTurn() {
        missed = false;
        failed = false;
        delta = hitValue;
        penalty = false;

        // A cue ball that left the table after a recorded contact adds one to the hit value. No
        // contact at all is a -1 foul.
        if (!PoolCanvas.instance.balls[firstBallIdx].alive && firstHitBall != -1) {
            delta++;
            penalty = true;
        } else if (!PoolCanvas.instance.balls[firstBallIdx].alive && firstHitBall == -1) {
            delta = -1;
            missed = true;
            penalty = true;
            failed = true;
        }

        if (penalty && !missed) {
            int i = 0;
            boolean found = false;
            // No bound check is made here. The loop relies on some ball from index 1 upward being
            // on the table, or it runs off the end of balls. Index 0 is never tested,
            // because i is incremented before the first check.
            while (!found) {
                i++;
                if (PoolCanvas.instance.balls[i].alive) {
                    found = true;
                    PoolCanvas.instance.balls[i].pocket = 0;
                    PoolCanvas.instance.balls[i].alive = false;
                }
            }
        }

        System.out.println("first_ball_hitted_by_bitok : " + firstHitBall);
        System.out.println(hitValue);

        // A clean contact that pots nothing scores 0 and fails the turn. This overrides delta only
        // when the cue ball is still on the table.
        if (hitValue == 0 && PoolCanvas.instance.balls[firstBallIdx].alive) {
            missed = false;
            failed = true;
            delta = 0;
        }

        if (PoolCanvas.currentPlayer == 0) {
            PoolCanvas.playerOneScore += delta;
        } else {
            PoolCanvas.playerTwoScore += delta;
        }

        if (PoolCanvas.playerOneScore >= 8) {
            if (PoolCanvas.tournamentMode) recordWinScore(1);
            PoolCanvas.roundWon = true;
            return;
        }

        if (PoolCanvas.playerTwoScore >= 8) {
            PoolCanvas.roundLost = true;
            return;
        }

        int finishedCount = 0;
        // This counts balls 1 to 15 that are off the table. The final message is shown only when
        // all 15 are off.
        for (int i = 1; i <= 15; i++) {
            if (!PoolCanvas.instance.balls[i].alive) finishedCount++;
        }
        if (finishedCount == 15) PoolCanvas.finalMessage = true;

        firstHitBall = -1;
    }

    // scoring to 8 points with ball recycling and negative score carry-over
    public static void applyHit() {
        missed = false;
        failed = false;
        delta = hitValue;
        penalty = false;

        if (hitValue == 0 && PoolCanvas.instance.balls[firstBallIdx].alive) {
            missed = false;
            failed = true;
            delta = 0;
        }

        if (!PoolCanvas.instance.balls[firstBallIdx].alive && firstHitBall != -1) {
            delta++;
        } else if (!PoolCanvas.instance.balls[firstBallIdx].alive && firstHitBall == -1) {
            delta = -1;
            missed = true;
            failed = true;
            penalty = true;
        }

        // The first shot of a frame is exempt from the no-contact foul unless the cue ball is off.
        // Any other outcome ends the first-shot window.
        if (PoolCanvas.instance.balls[firstBallIdx].alive || !firstShot || !missed) {
            firstShot = false;
        } else {
            penalty = true;
        }

        System.out.println("first_ball_hitted_by_bitok : " + firstHitBall);
        System.out.println(hitValue);

        if (!PoolCanvas.instance.balls[firstBallIdx].alive && !missed) {
            int i = 0;
            // This scan stops at the first index whose pocketIndex entry is -1 and whose ball is
            // on the table. No bound check is made, so at least one such ball must exist, or the
            // index runs past the array.
            while (Update.pocketIndex[i] != -1 || !PoolCanvas.instance.balls[i].alive) {
                i++;
            }
            // Ball firstBallIdx goes back on the table at ball i's position and row, and ball i
            // goes off the table into pocket 0. This order matters: ball i's coordinates
            // are read before ball i is changed.
            PoolCanvas.instance.balls[firstBallIdx].alive = true;
            PoolCanvas.instance.balls[firstBallIdx].pocket = -1;
            PoolCanvas.instance.balls[firstBallIdx].posY = PoolCanvas.instance.balls[i].posY;
            PoolCanvas.instance.balls[firstBallIdx].posX = PoolCanvas.instance.balls[i].posX;
            PoolCanvas.instance.balls[firstBallIdx].row = PoolCanvas.instance.balls[i].row;
            PoolCanvas.instance.balls[i].alive = false;
            PoolCanvas.instance.balls[i].pocket = 0;
        }

        if (PoolCanvas.currentPlayer == 0) {
            if (PoolCanvas.playerOneScore > 0 && delta < 0) {
                PoolCanvas.playerOneScore += delta;
                int k = 0;
                // Only the first ball from index 1 that is off the table gets pocketIndex 0. k
                // makes sure only one entry is written, even though the loop runs to the end.
                for (int i = 1; i <= PoolCanvas.instance.balls.length - 1; i++) {
                    if (!PoolCanvas.instance.balls[i].alive && k == 0) {
                        k = 1;
                        Update.pocketIndex[i] = 0;
                    }
                }
                PoolCanvas.instance.placeAllBalls();
            } else if (PoolCanvas.playerOneScore < 0 && delta > 0) {
                // A negative score is paid off first. If the debt is at least as large as delta,
                // the whole delta goes to the score. For example, a score of -3 with delta 2
                // becomes -1.
                if (-PoolCanvas.playerOneScore >= delta) {
                    PoolCanvas.instance.placeAllBalls();
                    PoolCanvas.playerOneScore += delta;
                } else {
                    // Otherwise the score rises by one for each entry that is not -1. Once the
                    // score is no longer negative, each further entry is also reset to -1. For
                    // example, a score of -1 with two non-(-1) entries becomes 1, and only the
                    // second entry is cleared.
                    for (int i = 0; i <= Update.pocketIndex.length - 1; i++) {
                        if (Update.pocketIndex[i] != -1) {
                            if (PoolCanvas.playerOneScore < 0) {
                                PoolCanvas.playerOneScore++;
                            } else {
                                PoolCanvas.playerOneScore++;
                                Update.pocketIndex[i] = -1;
                            }
                        }
                    }
                    PoolCanvas.instance.placeAllBalls();
                }
            } else {
                PoolCanvas.playerOneScore += delta;
            }
        } else {
            if (PoolCanvas.playerTwoScore > 0 && delta < 0) {
                PoolCanvas.playerTwoScore += delta;
                int k = 0;
                for (int i = 1; i <= PoolCanvas.instance.balls.length - 1; i++) {
                    if (!PoolCanvas.instance.balls[i].alive && k == 0) {
                        k = 1;
                        Update.pocketIndex[i] = 0;
                    }
                }
                PoolCanvas.instance.placeAllBalls();
            } else if (PoolCanvas.playerTwoScore < 0 && delta > 0) {
                if (-PoolCanvas.playerTwoScore >= delta) {
                    PoolCanvas.instance.placeAllBalls();
                    PoolCanvas.playerTwoScore += delta;
                } else {
                    for (int i = 0; i <= Update.pocketIndex.length - 1; i++) {
                        if (Update.pocketIndex[i] != -1) {
                            if (PoolCanvas.playerTwoScore < 0) {
                                PoolCanvas.playerTwoScore++;
                            } else {
                                PoolCanvas.playerTwoScore++;
                                Update.pocketIndex[i] = -1;
                            }
                        }
                    }
                    PoolCanvas.instance.placeAllBalls();
                }
            } else {
                PoolCanvas.playerTwoScore += delta;
            }
        }

        if (PoolCanvas.playerOneScore >= 8) {
            if (PoolCanvas.tournamentMode) recordWinScore(1);
            PoolCanvas.roundWon = true;
        }
        if (PoolCanvas.playerTwoScore >= 8) {
            PoolCanvas.roundLost = true;
        }

        firstHitBall = -1;
        // freeSlot ends up as the highest index whose ball is on the table and whose pocketIndex
        // is -1. It keeps its old value if there is no such ball.
        for (int i = 0; i <= PoolCanvas.instance.balls.length - 1; i++) {
            if (PoolCanvas.instance.balls[i].alive && Update.pocketIndex[i] == -1) freeSlot = i;
        }
    }

    // ball numbers score, 71 points wins
    public static void calcPyramidScore() {
        missed = false;
        failed = false;
        penalty = false;
        delta = 0;

        for (int i = 1; i <= Update.pocketIndex.length - 1; i++) {
            if (Update.pocketIndex[i] != -1) {
                if (i == 1) {
                    // Ball 1 is worth 11 rather than 1. Every other recorded ball scores its own
                    // number.
                    delta += i + 10;
                } else {
                    delta += i;
                }
            }
        }

        // The bonus of 10 applies only when no ball from index 1 is left on the table.
        int allClear = 1;
        for (int i = 1; i <= PoolCanvas.instance.balls.length - 1; i++) {
            if (PoolCanvas.instance.balls[i].alive) allClear = 0;
        }
        if (allClear != 0) delta += 10;

        // A called ball still on the table, or in another pocket than the called one, voids the
        // shot's points. Foul handling below may still set a negative delta.
        if (PoolCanvas.instance.balls[PoolCanvas.savedBall].alive || PoolCanvas.instance.balls[PoolCanvas.savedBall].pocket != PoolCanvas.savedPlacement) {
            failed = true;
            delta = 0;
        }

        if (!PoolCanvas.instance.balls[firstBallIdx].alive) {
            missed = true;
            penalty = true;
            failed = true;
            // On a foul the opponent gains 5 whatever the selector says. The fouling player loses
            // 25 with selector value 2, otherwise 5.
            if (PoolCanvas.currentPlayer == 0) {
                if (PoolCanvas.leftSelector == 2) {
                    delta = -25;
                } else {
                    delta = -5;
                }
                PoolCanvas.playerTwoScore += 5;
            } else {
                if (PoolCanvas.rightSelector == 2) {
                    delta = -25;
                } else {
                    delta = -5;
                }
                PoolCanvas.playerOneScore += 5;
            }
        }

        if (PoolCanvas.currentPlayer == 0) {
            PoolCanvas.playerOneScore += delta;
        } else {
            PoolCanvas.playerTwoScore += delta;
        }

        if (PoolCanvas.currentPlayer == 0) {
            // A negative opponent score lowers the winning line. For example, if the opponent has
            // -10, the current player wins at 61.
            if (PoolCanvas.playerOneScore >= 71 + (PoolCanvas.playerTwoScore < 0 ? PoolCanvas.playerTwoScore : 0)) {
                if (PoolCanvas.tournamentMode) recordWinScore(3);
                PoolCanvas.roundWon = true;
                PoolCanvas.instance.gameState = 8;
            }
        } else if (PoolCanvas.playerTwoScore >= 71 + (PoolCanvas.playerOneScore < 0 ? PoolCanvas.playerOneScore : 0)) {
            PoolCanvas.roundLost = true;
            PoolCanvas.instance.gameState = 8;
        }

        int finishedCount = 0;
        for (int i = 1; i <= PoolCanvas.instance.balls.length - 1; i++) {
            if (PoolCanvas.instance.balls[i].alive) finishedCount++;
        }

        if (PoolCanvas.playerOneScore < 71 && PoolCanvas.playerTwoScore < 71
            && !missed && !failed && finishedCount == 0) {
            PoolCanvas.finalMessage = true;
        }
    }

    // Pyramid scoring with a fixed target of 71; errors are only logged
    public static void safeCalcPyramid() {
        try {
            missed = false;
            failed = false;
            penalty = false;
            delta = 0;

            for (int i = 1; i <= Update.pocketIndex.length - 1; i++) {
                if (Update.pocketIndex[i] != -1) {
                    if (i == 1) {
                        delta += i + 10;
                    } else {
                        delta += i;
                    }
                }
            }

            int allClear = 1;
            for (int i = 1; i <= PoolCanvas.instance.balls.length - 1; i++) {
                if (PoolCanvas.instance.balls[i].alive) allClear = 0;
            }
            if (allClear != 0) delta += 10;

            if (PoolCanvas.instance.balls[PoolCanvas.savedBall].alive || PoolCanvas.instance.balls[PoolCanvas.savedBall].pocket != PoolCanvas.savedPlacement) {
                failed = true;
                delta = 0;
            }

            if (!PoolCanvas.instance.balls[firstBallIdx].alive) {
                missed = true;
                penalty = true;
                failed = true;
                if (PoolCanvas.currentPlayer == 0) {
                    if (PoolCanvas.leftSelector == 2) {
                        delta = -25;
                    } else {
                        delta = -5;
                    }
                    PoolCanvas.playerTwoScore += 5;
                } else {
                    if (PoolCanvas.rightSelector == 2) {
                        delta = -25;
                    } else {
                        delta = -5;
                    }
                    PoolCanvas.playerOneScore += 5;
                }
            }

            if (PoolCanvas.currentPlayer == 0) {
                PoolCanvas.playerOneScore += delta;
            } else {
                PoolCanvas.playerTwoScore += delta;
            }

            if (PoolCanvas.currentPlayer == 0) {
                if (PoolCanvas.playerOneScore >= 71) {
                    if (PoolCanvas.tournamentMode) recordWinScore(5);
                    PoolCanvas.roundWon = true;
                    PoolCanvas.instance.gameState = 8;
                }
            } else if (PoolCanvas.playerTwoScore >= 71) {
                PoolCanvas.roundLost = true;
                PoolCanvas.instance.gameState = 8;
            }

            int finishedCount = 0;
            for (int i = 1; i <= PoolCanvas.instance.balls.length - 1; i++) {
                if (PoolCanvas.instance.balls[i].alive) finishedCount++;
            }

            if (PoolCanvas.playerOneScore < 71 && PoolCanvas.playerTwoScore < 71
                && !missed && !failed && finishedCount == 0) {
                PoolCanvas.finalMessage = true;
            }
        } catch (Exception e) {
            System.out.println("error in Pyramid");
        }
    }

    // hit value scoring to 71; a foul costs one point and one ball
    public static void scoreSimpleRound() {
        missed = false;
        failed = false;
        penalty = false;
        delta = 0;
        delta = hitValue;

        // skipCheck lets the first call after it is set bypass the called-pocket test once. The flag
        // is cleared so later calls do check.
        if (!skipCheck) {
            if (PoolCanvas.instance.balls[PoolCanvas.savedBall].alive || PoolCanvas.instance.balls[PoolCanvas.savedBall].pocket != PoolCanvas.savedPlacement) {
                failed = true;
                delta = 0;
            }
        } else {
            skipCheck = false;
        }

        if (delta == 0) {
            failed = true;
        }

        if (!PoolCanvas.instance.balls[firstBallIdx].alive) {
            missed = true;
            penalty = true;
            failed = true;
            delta = -1;
            int k = 0;
            int i = 0;
            // On a foul, the first ball from index 1 with pocketIndex -1 that is off the table is
            // marked with pocketIndex 1. The condition i < length-1 keeps i++ inside the
            // array.
            while (k == 0 && i < Update.pocketIndex.length - 1) {
                i++;
                if (Update.pocketIndex[i] == -1 && !PoolCanvas.instance.balls[i].alive) {
                    k = 1;
                    Update.pocketIndex[i] = 1;
                }
            }
        }

        if (PoolCanvas.currentPlayer == 0) {
            PoolCanvas.playerOneScore += delta;
        } else {
            PoolCanvas.playerTwoScore += delta;
        }

        if (PoolCanvas.currentPlayer == 0) {
            if (PoolCanvas.playerOneScore >= 71) {
                if (PoolCanvas.tournamentMode) recordWinScore(2);
                PoolCanvas.roundWon = true;
                PoolCanvas.instance.gameState = 8;
            }
        } else if (PoolCanvas.playerTwoScore >= 71) {
            PoolCanvas.roundLost = true;
            PoolCanvas.instance.gameState = 8;
        }

        int finishedCount = 0;
        for (int i = 1; i <= PoolCanvas.instance.balls.length - 1; i++) {
            if (PoolCanvas.instance.balls[i].alive) finishedCount++;
        }

        if (PoolCanvas.playerOneScore < 71 && PoolCanvas.playerTwoScore < 71
            && !missed && !failed && finishedCount == 0) {
            PoolCanvas.finalMessage = true;
        }
    }

    // scoring to 30; racks 15 balls again when the table is cleared
    public static void scoreRound15() {
        missed = false;
        failed = false;
        delta = hitValue;
        penalty = false;

        if (!PoolCanvas.instance.balls[firstBallIdx].alive) {
            if (PoolCanvas.currentPlayer == 0) {
                if (PoolCanvas.leftSelector >= 2) {
                    delta = -16;
                    PoolCanvas.playerOneScore += delta;
                    missed = false;
                    failed = false;
                    PoolCanvas.instance.spawnBalls(15, true);
                    return;
                }
                delta = -1;
                missed = true;
            } else {
                if (PoolCanvas.rightSelector >= 2) {
                    delta = -16;
                    PoolCanvas.playerTwoScore += delta;
                    missed = false;
                    failed = false;
                    PoolCanvas.instance.spawnBalls(15, true);
                    return;
                }
                delta = -1;
                missed = true;
            }
            penalty = true;
            failed = true;
        }

        System.out.println("first_ball_hitted_by_bitok : " + firstHitBall);
        System.out.println(hitValue);
        // A legal contact that pots nothing, or not into the called pocket, scores 0 and ends
        // the turn without a foul.
        if (PoolCanvas.instance.balls[firstBallIdx].alive && (hitValue == 0 || PoolCanvas.instance.balls[PoolCanvas.savedBall].pocket != PoolCanvas.savedPlacement)) {
            missed = false;
            failed = true;
            delta = 0;
        }

        if (PoolCanvas.currentPlayer == 0) {
            PoolCanvas.playerOneScore += delta;
        } else {
            PoolCanvas.playerTwoScore += delta;
        }

        if (PoolCanvas.playerOneScore >= 30) {
            if (PoolCanvas.tournamentMode) recordWinScore(2);
            PoolCanvas.roundWon = true;
        }
        if (PoolCanvas.playerTwoScore >= 30) {
            PoolCanvas.roundLost = true;
        }

        int allClear = 1;
        for (int i = 1; i <= PoolCanvas.instance.balls.length - 1; i++) {
            if (PoolCanvas.instance.balls[i].alive) allClear = 0;
        }

        if (allClear != 0 && !missed && !failed) {
            // The cue ball is moved to a fixed spot before re-racking when its x lies at or below
            // 4352 or between 6528 and 8064. The && binds tighter than ||.
            if (PoolCanvas.instance.balls[0].posX <= 4352 || PoolCanvas.instance.balls[0].posX <= 8064 && PoolCanvas.instance.balls[0].posX >= 6528) {
                PoolCanvas.instance.balls[0].posY = 3648;
                PoolCanvas.instance.balls[0].posX = 11008;
            }
            PoolCanvas.instance.spawnBalls(15, true);
        }

        firstHitBall = -1;
    }

    // the lowest ball must be hit first; ball 9 decides the game
    public static void handleMinBall() {
        missed = false;
        failed = false;
        penalty = false;
        minBallIdx = -1;

        if (!PoolCanvas.instance.balls[firstBallIdx].alive) {
            missed = true;
            if (PoolCanvas.currentPlayer == 0) {
                if (PoolCanvas.leftSelector == 2) {
                    PoolCanvas.roundLost = true;
                    return;
                }
            } else if (PoolCanvas.rightSelector == 2) {
                if (PoolCanvas.tournamentMode) recordWinScore(1);
                PoolCanvas.roundWon = true;
                return;
            }
            penalty = true;
            failed = true;
            // On a foul, ball 9 goes back on the table with no pocket, and pocketIndex is reset so
            // that only entry 9 reads 0; placeAllBalls then puts it on its spot.
            if (!PoolCanvas.instance.balls[9].alive) {
                PoolCanvas.instance.balls[9].alive = true;
                PoolCanvas.instance.balls[9].pocket = -1;
                for (int i = 0; i <= Update.pocketIndex.length - 1; i++) {
                    Update.pocketIndex[i] = -1;
                }
                Update.pocketIndex[9] = 0;
                PoolCanvas.instance.placeAllBalls();
            }
        }

        // The loop exits after the first ball that is either on the table or recorded in
        // pocketIndex. That ball is treated as the lowest one, so every check below runs at most
        // once.
        for (int i = 1; i <= PoolCanvas.instance.balls.length - 1; i++) {
            if (!PoolCanvas.instance.balls[i].alive && Update.pocketIndex[i] == -1) continue;

            minBallIdx = i;
            System.out.println("min_ball_idx :" + minBallIdx);
            System.out.println("type game :" + PoolCanvas.gameType);

            // Hitting something other than that lowest ball first counts as a foul, with the same
            // ball 9 handling as a missed cue ball.
            if (firstHitBall != minBallIdx) {
                missed = true;
                if (PoolCanvas.currentPlayer == 0) {
                    if (PoolCanvas.leftSelector == 2) {
                        PoolCanvas.roundLost = true;
                        return;
                    }
                } else if (PoolCanvas.rightSelector == 2) {
                    if (PoolCanvas.tournamentMode) recordWinScore(1);
                    PoolCanvas.roundWon = true;
                    return;
                }
                failed = true;
                if (!PoolCanvas.instance.balls[9].alive) {
                    PoolCanvas.instance.balls[9].alive = true;
                    PoolCanvas.instance.balls[9].pocket = -1;
                    for (int j = 0; j <= Update.pocketIndex.length - 1; j++) {
                        Update.pocketIndex[j] = -1;
                    }
                    Update.pocketIndex[9] = 0;
                    PoolCanvas.instance.placeAllBalls();
                }
                return;
            }

            // If the lowest ball was hit first and ball 9 is off the table, the current
            // player takes the round.
            if (!PoolCanvas.instance.balls[9].alive) {
                if (PoolCanvas.currentPlayer == 0) {
                    if (PoolCanvas.tournamentMode) recordWinScore(1);
                    PoolCanvas.roundWon = true;
                } else {
                    PoolCanvas.roundLost = true;
                }
                return;
            }

            if (hitValue == 0) failed = true;
            return;
        }
    }

    // assigns the ball groups 1-7 and 9-15; ball 8 decides the game
    public static void updateSides() {
        shouldRetry = false;
        missed = false;
        failed = false;
        penalty = false;

        // Groups are claimed only on a shot that scored. stripesPocketed alone gives the current
        // player group 1, and solidsPocketed alone gives group 0. If both or neither are set,
        // nothing is assigned.
        if (hitValue != 0) {
            if (leftSide == -1) {
                if (stripesPocketed != 0 && solidsPocketed == 0) {
                    if (PoolCanvas.currentPlayer == 0) {
                        leftSide = 1;
                        rightSide = 0;
                    } else {
                        leftSide = 0;
                        rightSide = 1;
                    }
                }
                if (stripesPocketed == 0 && solidsPocketed != 0) {
                    if (PoolCanvas.currentPlayer == 0) {
                        leftSide = 0;
                        rightSide = 1;
                    } else {
                        leftSide = 1;
                        rightSide = 0;
                    }
                }
            } else if (PoolCanvas.currentPlayer == 0) {
                if (leftSide == 0) {
                    if (solidsPocketed == 0) failed = true;
                } else if (stripesPocketed == 0) {
                    failed = true;
                }
            } else if (rightSide == 0) {
                if (solidsPocketed == 0) failed = true;
            } else if (stripesPocketed == 0) {
                failed = true;
            }
        } else {
            missed = false;
            // A scoreless shot right after a foul does not count as failed. The wasMissed flag is
            // used up once.
            if (wasMissed) {
                wasMissed = false;
            } else {
                failed = true;
            }
        }

        if (!PoolCanvas.instance.balls[firstBallIdx].alive) {
            missed = true;
            penalty = true;
            failed = true;
        }

        if (missed) wasMissed = true;

        int leftCount = 0;
        int rightCount = 0;

        for (int i = 1; i <= 7; i++) {
            if (PoolCanvas.instance.balls[i].alive) leftCount++;
        }
        for (int i = 9; i <= PoolCanvas.instance.balls.length - 1; i++) {
            if (PoolCanvas.instance.balls[i].alive) rightCount++;
        }

        // With ball 8 off the table, the round ends. The result depends on whether
        // pocketIndex[8] equals cuePlacementIndex and whether the shooter's group count is zero.
        if (!PoolCanvas.instance.balls[8].alive) {
            if (Update.pocketIndex[8] == PoolCanvas.cuePlacementIndex) {
                if (PoolCanvas.currentPlayer == 0) {
                    if (leftSide == 0) {
                        if (leftCount == 0) {
                            if (PoolCanvas.tournamentMode) recordWinScore(1);
                            PoolCanvas.roundWon = true;
                        } else {
                            PoolCanvas.roundLost = true;
                        }
                    } else {
                        if (rightCount == 0) {
                            if (PoolCanvas.tournamentMode) recordWinScore(1);
                            PoolCanvas.roundWon = true;
                        } else {
                            PoolCanvas.roundLost = true;
                        }
                    }
                } else if (rightSide == 0) {
                    if (leftCount == 0) {
                        PoolCanvas.roundLost = true;
                    } else {
                        if (PoolCanvas.tournamentMode) recordWinScore(1);
                        PoolCanvas.roundWon = true;
                    }
                } else {
                    if (rightCount == 0) {
                        PoolCanvas.roundLost = true;
                    } else {
                        if (PoolCanvas.tournamentMode) recordWinScore(1);
                        PoolCanvas.roundWon = true;
                    }
                }
            } else if (PoolCanvas.currentPlayer == 0) {
                PoolCanvas.roundLost = true;
            } else {
                PoolCanvas.roundWon = true;
            }
        } else if (!failed) {
            if (PoolCanvas.currentPlayer == 0) {
                if (leftSide == 0) {
                    if (leftCount == 0) shouldRetry = true;
                } else if (rightCount == 0) {
                    shouldRetry = true;
                }
            } else if (rightSide == 0) {
                if (leftCount == 0) shouldRetry = true;
            } else if (rightCount == 0) {
                shouldRetry = true;
            }
        } else if (PoolCanvas.currentPlayer == 0) {
            if (leftSide == 0) {
                if (rightCount == 0) shouldRetry = true;
            } else if (leftCount == 0) {
                shouldRetry = true;
            }
        } else if (rightSide == 0) {
            if (rightCount == 0) shouldRetry = true;
        } else if (leftCount == 0) {
            shouldRetry = true;
        }

        firstHitBall = -1;
    }

    // scoring to 30; racks 14 balls when one ball is left
    public static void scoreSlotShift() {
        missed = false;
        failed = false;
        delta = hitValue;
        penalty = false;

        if (!PoolCanvas.instance.balls[firstBallIdx].alive) {
            if (PoolCanvas.currentPlayer == 0) {
                if (PoolCanvas.leftSelector >= 2) {
                    delta = -16;
                    PoolCanvas.playerOneScore += delta;
                    missed = false;
                    failed = false;
                    PoolCanvas.instance.spawnBalls(15, true);
                    return;
                }
                delta = -1;
                missed = true;
            } else {
                if (PoolCanvas.rightSelector >= 2) {
                    delta = -16;
                    PoolCanvas.playerTwoScore += delta;
                    missed = false;
                    failed = false;
                    PoolCanvas.instance.spawnBalls(15, true);
                    return;
                }
                delta = -1;
                missed = true;
            }
            penalty = true;
            failed = true;
            if (PoolCanvas.currentPlayer == 0) {
                PoolCanvas.playerOneScore += delta;
            } else {
                PoolCanvas.playerTwoScore += delta;
            }
            return;
        }

        System.out.println("first_ball_hitted_by_bitok : " + firstHitBall);
        System.out.println(hitValue);
        if (PoolCanvas.instance.balls[firstBallIdx].alive && (hitValue == 0 || PoolCanvas.instance.balls[PoolCanvas.savedBall].pocket != PoolCanvas.savedPlacement)) {
            missed = false;
            failed = true;
            delta = 0;
        }

        if (PoolCanvas.currentPlayer == 0) {
            PoolCanvas.playerOneScore += delta;
        } else {
            PoolCanvas.playerTwoScore += delta;
        }

        if (PoolCanvas.playerOneScore >= 30) {
            if (PoolCanvas.tournamentMode) recordWinScore(2);
            PoolCanvas.roundWon = true;
        }
        if (PoolCanvas.playerTwoScore >= 30) {
            PoolCanvas.roundLost = true;
        }

        int targetCount = 0;
        for (int i = 1; i <= PoolCanvas.instance.balls.length - 1; i++) {
            if (PoolCanvas.instance.balls[i].alive) targetCount++;
        }

        if (targetCount <= 1 && !missed && !failed) {
            // When at most one ball from index 1 is on the table, that ball is copied into index
            // 1. j keeps the index it was found at (1 where none is left) for the re-rack below.
            int j = 1;
            int temp = 1;
            for (int i = 1; i <= PoolCanvas.instance.balls.length - 1; i++) {
                if (PoolCanvas.instance.balls[i].alive) {
                    temp = PoolCanvas.instance.balls[1].row;
                    PoolCanvas.instance.balls[1] = PoolCanvas.instance.balls[i];
                    j = i;
                }
            }

            if (PoolCanvas.instance.balls[1].posX <= 4352) {
                PoolCanvas.instance.balls[1].posY = 3584;
                PoolCanvas.instance.balls[1].posX = 7296;
            }

            if (PoolCanvas.instance.balls[0].posX <= 4352 || PoolCanvas.instance.balls[0].posX <= 8064 && PoolCanvas.instance.balls[0].posX >= 6528) {
                PoolCanvas.instance.balls[0].posY = 3648;
                PoolCanvas.instance.balls[0].posX = 11008;
            }

            // spawnBalls(14) runs after the copy into index 1 and the cue repositioning. This order
            // lets the kept ball and the cue ball be placed before the new rack; the new ball at
            // the kept ball's index then takes the colour row saved in temp.
            PoolCanvas.instance.spawnBalls(14, true);
            PoolCanvas.instance.balls[j].row = temp;
            if (j >= 9) {
                PoolCanvas.instance.balls[j].striped = true;
            }
        }

        firstHitBall = -1;
    }

    // takes the hit value and flags a foul when the first ball is off the table
    public static void checkFirstBall() {
        penalty = false;
        failed = false;
        delta = hitValue;

        if (PoolCanvas.instance.balls[firstBallIdx].alive) {
            return;
        }
        penalty = true;
    }

    // ball numbers score, 61 points wins
    public static void scoreSum3() {
        missed = false;
        failed = false;
        penalty = false;
        delta = 0;

        // Each recorded ball scores its number. Ball 1 gets no bonus here, unlike the Pyramid
        // rules.
        for (int i = 1; i <= Update.pocketIndex.length - 1; i++) {
            if (Update.pocketIndex[i] != -1) delta += i;
        }

        if (delta == 0) {
            failed = true;
            missed = false;
        }

        if (!PoolCanvas.instance.balls[firstBallIdx].alive) {
            missed = true;
            penalty = true;
            failed = true;
            if (PoolCanvas.currentPlayer == 0) {
                delta = -3;
            } else {
                delta = -3;
            }
        }

        if (PoolCanvas.currentPlayer == 0) {
            PoolCanvas.playerOneScore += delta;
        } else {
            PoolCanvas.playerTwoScore += delta;
        }

        if (PoolCanvas.currentPlayer == 0) {
            if (PoolCanvas.playerOneScore >= 61) {
                if (PoolCanvas.tournamentMode) recordWinScore(1);
                PoolCanvas.roundWon = true;
                PoolCanvas.instance.gameState = 8;
            }
        } else if (PoolCanvas.playerTwoScore >= 61) {
            PoolCanvas.roundLost = true;
            PoolCanvas.instance.gameState = 8;
        }
    }

    // the lowest ball must be hit first; ball numbers score to 61
    public static void handleMinBallScore() {
        delta = 0;
        missed = false;
        failed = false;
        penalty = false;
        minBallIdx = -1;

        for (int i = 1; i <= Update.pocketIndex.length - 1; i++) {
            if (Update.pocketIndex[i] != -1) delta += i;
        }

        if (delta == 0) {
            failed = true;
            missed = false;
        }

        if (!PoolCanvas.instance.balls[firstBallIdx].alive) {
            missed = true;
            if (PoolCanvas.currentPlayer == 0) {
                if (PoolCanvas.leftSelector == 2) {
                    PoolCanvas.roundLost = true;
                    return;
                }
            } else if (PoolCanvas.rightSelector == 2) {
                // In this branch the opponent's win does not call recordWinScore, unlike
                // handleMinBall.
                PoolCanvas.roundWon = true;
                return;
            }
            penalty = true;
            failed = true;
            delta = 0;
            return;
        }

        // The score is added only after the lowest ball check passes. Any foul above returns with
        // nothing added.
        for (int i = 1; i <= PoolCanvas.instance.balls.length - 1; i++) {
            if (!PoolCanvas.instance.balls[i].alive && Update.pocketIndex[i] == -1) continue;

            minBallIdx = i;
            System.out.println("min_ball_idx :" + minBallIdx);
            System.out.println("type game :" + PoolCanvas.gameType);

            if (firstHitBall != minBallIdx) {
                missed = true;
                if (PoolCanvas.currentPlayer == 0) {
                    if (PoolCanvas.leftSelector == 2) {
                        PoolCanvas.roundLost = true;
                        return;
                    }
                } else if (PoolCanvas.rightSelector == 2) {
                    PoolCanvas.roundWon = true;
                    return;
                }
                failed = true;
                delta = 0;
                return;
            }

            if (PoolCanvas.currentPlayer == 0) {
                PoolCanvas.playerOneScore += delta;
            } else {
                PoolCanvas.playerTwoScore += delta;
            }

            if (PoolCanvas.currentPlayer == 0) {
                if (PoolCanvas.playerOneScore >= 61) {
                    if (PoolCanvas.tournamentMode) recordWinScore(2);
                    PoolCanvas.roundWon = true;
                    PoolCanvas.instance.gameState = 8;
                }
            } else if (PoolCanvas.playerTwoScore >= 61) {
                PoolCanvas.roundLost = true;
                PoolCanvas.instance.gameState = 8;
            }
            return;
        }
    }

    // balls in pocket states 0 and 3 score for the two players; 8 points wins
    public static void collectSpecials() {
        missed = false;
        failed = false;
        delta = 0;
        penalty = false;

        if (!PoolCanvas.instance.balls[firstBallIdx].alive) {
            delta = -1;
            missed = true;
            penalty = true;
            failed = true;
            return;
        }

        System.out.println("first_ball_hitted_by_bitok : " + firstHitBall);
        System.out.println(hitValue);

        // pocketIndex entries of 0 always go to player one and entries of 3 always go to player
        // two, whoever shot. gained counts only the current player's share.
        int gained = 0;
        for (int i = 1; i <= Update.pocketIndex.length - 1; i++) {
            if (Update.pocketIndex[i] == 0) {
                Update.pocketIndex[i] = -1;
                PoolCanvas.playerOneScore++;
                if (PoolCanvas.currentPlayer == 0) gained = gained + 1;
            }
            if (Update.pocketIndex[i] == 3) {
                PoolCanvas.playerTwoScore++;
                Update.pocketIndex[i] = -1;
                if (PoolCanvas.currentPlayer == 1) gained = gained + 1;
            }
        }

        PoolCanvas.instance.placeAllBalls();

        // The whole of pocketIndex from index 1 is reset after scoring, so entries with other
        // values are dropped too.
        for (int i = 1; i <= Update.pocketIndex.length - 1; i++) {
            Update.pocketIndex[i] = -1;
        }

        if (PoolCanvas.playerOneScore >= 8) {
            if (PoolCanvas.tournamentMode) recordWinScore(1);
            PoolCanvas.roundWon = true;
        }
        if (PoolCanvas.playerTwoScore >= 8) {
            PoolCanvas.roundLost = true;
        }

        delta = gained;
        if (gained == 0) failed = true;
        firstHitBall = -1;
    }

    // one point per potted ball; one that touched no cushion is a foul; an empty table goes to the higher score
    public static void scorePocketCount() {
        // Each recorded ball is worth one point here.
        missed = false;
        failed = false;
        penalty = false;
        delta = 0;

        for (int i = 1; i <= Update.pocketIndex.length - 1; i++) {
            if (Update.pocketIndex[i] != -1) {
                // Any recorded ball that touched no cushion ends the turn at once, with -1 applied
                // directly. The later hit value and win checks are skipped.
                if (!PoolCanvas.instance.balls[i].hitCushion) {
                    missed = true;
                    failed = true;
                    if (!PoolCanvas.instance.balls[firstBallIdx].alive) {
                        penalty = true;
                    }
                    delta = -1;
                    if (PoolCanvas.currentPlayer == 0) {
                        PoolCanvas.playerOneScore += delta;
                    } else {
                        PoolCanvas.playerTwoScore += delta;
                    }
                    return;
                }
                delta++;
            }
        }

        if (hitValue == 0) {
            missed = false;
            failed = true;
            delta = 0;
        }

        if (!PoolCanvas.instance.balls[firstBallIdx].alive) {
            missed = true;
            delta = -1;
            penalty = true;
            failed = true;
        }

        if (PoolCanvas.currentPlayer == 0) {
            PoolCanvas.playerOneScore += delta;
        } else {
            PoolCanvas.playerTwoScore += delta;
        }

        int remaining = 0;
        for (int i = 1; i <= PoolCanvas.instance.balls.length - 1; i++) {
            if (PoolCanvas.instance.balls[i].alive) remaining++;
        }

        // When no ball from index 1 is left on the table, the round is decided by score. A tie goes
        // to player one.
        if (remaining == 0) {
            if (PoolCanvas.playerOneScore >= PoolCanvas.playerTwoScore) {
                if (PoolCanvas.tournamentMode) recordWinScore(4);
                PoolCanvas.roundWon = true;
            } else {
                PoolCanvas.roundLost = true;
            }
        }

        firstHitBall = -1;
    }

    public static void onIdle() {
    }

    // the lowest ball must be hit first; ball 6 decides the game
    public static void handleMinBallRoll() {
        missed = false;
        failed = false;
        penalty = false;
        minBallIdx = -1;

        if (!PoolCanvas.instance.balls[firstBallIdx].alive) {
            missed = true;
            penalty = true;
            if (PoolCanvas.currentPlayer == 0) {
                if (PoolCanvas.leftSelector == 2) {
                    PoolCanvas.roundLost = true;
                    return;
                }
            } else if (PoolCanvas.rightSelector == 2) {
                recordWinScore(1);
                PoolCanvas.roundWon = true;
                return;
            }
            failed = true;
            return;
        }

        for (int i = 1; i <= PoolCanvas.instance.balls.length - 1; i++) {
            if (!PoolCanvas.instance.balls[i].alive && Update.pocketIndex[i] == -1) continue;

            minBallIdx = i;
            System.out.println("min_ball_idx :" + minBallIdx);
            System.out.println("type game :" + PoolCanvas.gameType);

            if (firstHitBall != minBallIdx) {
                missed = true;
                if (PoolCanvas.currentPlayer == 0) {
                    if (PoolCanvas.leftSelector == 2) {
                        PoolCanvas.roundLost = true;
                        return;
                    }
                } else if (PoolCanvas.rightSelector == 2) {
                    // Unlike the other wins in this method, recordWinScore is passed 0 here and is
                    // called even outside tournament mode.
                    recordWinScore(0);
                    PoolCanvas.roundWon = true;
                    return;
                }
                failed = true;
                return;
            }

            if (!PoolCanvas.instance.balls[6].alive) {
                if (PoolCanvas.currentPlayer == 0) {
                    recordWinScore(1);
                    PoolCanvas.roundWon = true;
                } else {
                    PoolCanvas.roundLost = true;
                }
                return;
            }

            if (hitValue == 0) failed = true;
            return;
        }
    }

    // one point for potting the target ball; first to 8 wins
    public static void scoreBonus() {
        missed = false;
        failed = false;
        delta = 0;
        penalty = false;

        if (!PoolCanvas.instance.balls[firstBallIdx].alive) {
            missed = true;
            failed = true;
            penalty = true;
            delta = -1;
        } else if (PoolCanvas.instance.balls[PoolCanvas.savedBall].pocket == PoolCanvas.savedPlacement && (PoolCanvas.instance.balls[PoolCanvas.savedBall].hitCushion || PoolCanvas.instance.balls[PoolCanvas.savedBall].lastContactBall != firstBallIdx || firstHitBall != PoolCanvas.savedBall)) {
            delta = 1;
            for (int i = 1; i <= Update.pocketIndex.length - 1; i++) {
                if (i == PoolCanvas.savedBall) {
                    Update.pocketIndex[i] = -1;
                }
            }
        } else {
            failed = true;
            delta = 0;
        }

        if (PoolCanvas.currentPlayer == 0) {
            // When delta would move the score across zero, the first ball from index 0 that is off
            // the table gets pocketIndex 0, and placeAllBalls puts it back.
            if (PoolCanvas.playerOneScore < 0 && delta > 0 || PoolCanvas.playerOneScore > 0 && delta < 0) {
                int k = 0;
                for (int i = 0; i <= PoolCanvas.instance.balls.length - 1; i++) {
                    if (k == 0 && !PoolCanvas.instance.balls[i].alive) {
                        k = 1;
                        Update.pocketIndex[i] = 0;
                        PoolCanvas.instance.placeAllBalls();
                    }
                }
                PoolCanvas.playerOneScore += delta;
            } else {
                PoolCanvas.playerOneScore += delta;
            }
        } else {
            if (PoolCanvas.playerTwoScore < 0 && delta > 0 || PoolCanvas.playerTwoScore > 0 && delta < 0) {
                int k = 0;
                for (int i = 0; i <= PoolCanvas.instance.balls.length - 1; i++) {
                    if (k == 0 && !PoolCanvas.instance.balls[i].alive) {
                        k = 1;
                        Update.pocketIndex[i] = 0;
                        PoolCanvas.instance.placeAllBalls();
                    }
                }
                PoolCanvas.playerTwoScore += delta;
            } else {
                PoolCanvas.playerTwoScore += delta;
            }
        }

        if (PoolCanvas.playerOneScore >= 8) {
            recordWinScore(0);
            PoolCanvas.roundWon = true;
        } else if (PoolCanvas.playerTwoScore >= 8) {
            PoolCanvas.roundLost = true;
        } else {
            // firstHitBall is reset only when the round continues. After a win or loss it keeps
            // its value.
            firstHitBall = -1;
        }
    }

    // record winner high score
    public static void recordWinScore(int bonus) {
        // The high score entry uses the name at newScoreSlot and adds bonus to that slot's stored
        // score. The calling rule set gives the bonus for the win.
        PoolCanvas.instance.loadHighScores();
        PoolCanvas.pendingScoreName = PoolCanvas.instance.highScoreNames[PoolCanvas.instance.newScoreSlot];
        PoolCanvas.finalScore = PoolCanvas.highScores[PoolCanvas.instance.newScoreSlot] + bonus;
        PoolCanvas.instance.insertHighScore();
    }
}
