/*
 * Runs one fighter of a two-fighter game as a state machine keyed by an action number. setAction
 * enters an action and applies its one-time entry effects, such as damage, knock-back or a new
 * velocity. update is called once per tick: it moves the fighter, steps through the action's frame
 * sequence, drives special moves that reach into the opponent through Game.player and Game.enemy,
 * and recomputes the hit box. draw and drawStrike then render it. The character must be set, which
 * builds frameSequences, before setAction runs, and loadImages must run before any draw.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Both fighters are instances of this class and reach each other only through the static
 * Game.player and Game.enemy, so most attack code branches on isPlayerOne to pick the opponent.
 * Hit entry in setAction and several special-move steps read the opponent's fields, so the
 * opponent reference must be set before this fighter takes a hit.
 */
public final class Fighter extends Sprite {

    // Per character, six values: source y and height of the top, middle and bottom strips of the idle frame
    public static int[] partOffsets = {0, 36, 35, 12, 46, 24, 0, 30, 29, 12, 40, 30, 0, 35, 34, 12, 45, 25, 0, 32, 31, 12, 42,
            28, 0, 29, 28, 14, 41, 29};
    /**
     * Seven strip images for the current character, picked by getImageIndex; each holds up to
     * three 70-pixel rows, chosen by getFrameRow.
     */
    public Image[] frames;
    /**
     * Hit-spark sheet shared by every Fighter because it is static: loadImages loads it only when
     * it is null, and unloadImages on either fighter clears it for both.
     */
    public static Image effectImage;
    /**
     * Effect image for this character, drawn at targetX, targetY and, for character 1, at each
     * pair in projectiles.
     */
    public Image fireballImage;
    /**
     * frameIndex is the furthest step of the action 0 combo that has been unlocked. strikeX and
     * strikeY place the hit spark. energy is reduced by hits. lift raises the drawn sprite above
     * y. targetX, targetY and stepX place and move the effect, which is shown while effectState is
     * above 0. effectCount and effectFrame drive the scattered effect. clipState is the number of
     * thirds of the sprite height drawn during a wipe, with 0 meaning the whole sprite.
     */
    public int frameIndex,
            strikeX,
            strikeY,
            energy,
            timer,
            hitBox[],
            frameCount,
            sequenceIndex,
            lift,
            lastSide,
            targetX,
            targetY,
            stepX,
            effectState,
            effectCount,
            effectFrame,
            clipState = 0,
            topBobOffset = 0,
            middleBobOffset = 0;
    /**
     * rising makes actions 9 and 10 move up until topY. isHurt is set for actions 3, 4 and 11.
     * active lets a hurt fighter drift and count down, and is cleared while a character 4 grab
     * pins it. thrown makes action 3 fly the fighter to the screen edge. showTarget draws a second
     * effect image. struck marks a fighter caught by a character 3 or 4 special, so that special's
     * hold steps can go on.
     */
    public boolean isPlayerOne,
            rising = false,
            isHurt,
            active,
            thrown,
            showTarget,
            struck;
    /**
     * Most horizontal offsets flip sign on side, so side 0 attacks toward larger x and side 1
     * toward smaller x, and draw mirrors the sprite for side 1. countdown holds the ticks left
     * before the current action's next step. character runs from 1 to 5.
     */
    public int action,
            countdown,
            side,
            character;
    /**
     * Frame id sequences indexed by action number, built by buildFrameSequences for the current
     * character.
     */
    public int[][] frameSequences;
    /**
     * Slot 0 counts the ticks while the six character 1 projectiles spread; slots 1 to 12 hold
     * their x, y pairs.
     */
    public int[] projectiles;

    /**
     * Leaves character, frameSequences, projectiles and images unset; only the other constructor
     * fills them.
     */
    public Fighter() {
    }

    /**
     * setCharacter runs before side is assigned and before projectiles is created; this works
     * because the action 9 entry it triggers reads neither. width and height are set to 70
     * afterwards, which matches the 70-pixel rows that draw and computeHitBox assume.
     */
    public Fighter(int x, int y, int rangeX, int rangeY, int type, boolean playerOne, int side, int character) {
        super(0, 1, 2, type, x, y, -10, 0, 12, rangeX + 10, rangeY, 0);
        isPlayerOne = playerOne;
        setCharacter(character);
        this.side = side;
        // projectiles is created only once, and reset() zeroes it.
        if (projectiles == null) {
            projectiles = new int[13];
        }
        clearState();
        this.width = 70;
        height = 70;
    }

    /**
     * Prepares the fighter for a new round. The y argument is stored first, but setCharacter then
     * sets y to Game.topY, so the fighter always begins the action 9 drop from the top. All 13
     * projectiles slots are zeroed, which stops any character 1 spread still in progress.
     */
    public final void reset(int x, int y, int character) {
        clearState();
        super.x = x;
        super.y = y;
        setCharacter(character);
        // Player one takes side 0 and the other fighter side 1, whatever side each ended the last
        // round on.
        side = isPlayerOne ? 0 : 1;
        for (int l = 0; l < 13; l++) {
            projectiles[l] = 0;
        }

    }

    /**
     * Resets per-round values only; position, character, side, frameIndex and the effect fields
     * are not touched here.
     */
    private void clearState() {
        timer = 0;
        energy = 1;
        active = true;
        thrown = false;
        lift = 0;
        countdown = 0;
    }

    private void setCharacter(int character) {
        this.character = character;
        // frameSequences must be rebuilt before setAction, because setAction reads
        // frameSequences[newAction].length. If the action is already 9, setAction keeps the
        // current sequenceIndex and frameCount.
        frameSequences = buildFrameSequences();
        // Every new character starts in action 9, falling in from topY.
        setAction(9);
        rising = false;
        super.y = Game.topY;
    }

    public final void loadImages(int character) throws IOException {
        // character is 1-based. The table holds two entries, an offset and a length, for each of 5
        // characters and each of 7 frames. For example, frame 2 of character 3 reads table[24] and
        // table[25].
        character--;
        // The array is reused across loads, and its slots are cleared before decoding so the old
        // images can be collected first.
        if (frames == null) {
            frames = new Image[7];
        } else {
            for (int j = 0; j < 7; j++) {
                frames[j] = null;
            }

        }
        for (int k = 0; k < 7; k++) {
            // Each image is decoded from a byte range of the shared Game.imageData buffer: the
            // table gives the start, which is shifted by 4, and then the length.
            frames[k] = Image.createImage(Game.imageData, Game.imageTable[k * 10 + character * 2] + 4, Game.imageTable[k * 10 + 1 + character * 2]);
        }
        // Characters 1..5 map to fireball files 1, 3, 2, 3, 4, with character zero-based here.
        fireballImage = Image.createImage("/fireball" + (character == 0 ? 1 : character == 2 ? 2 : character == 4 ? 4 : 3) + ".png");
        // Loaded only when null, because the field is static and shared by both fighters.
        if (effectImage == null) {
            effectImage = Image.createImage("/effect.png");
        }
    }

    /**
     * Drops the image references so they can be garbage collected. Because effectImage is static,
     * this also removes it from the other fighter until loadImages is called again on either
     * fighter.
     */
    public final void unloadImages() {
        if (frames != null) {
            for (int i = 0; i < 7; i++) {
                if (frames[i] != null) {
                    frames[i] = null;
                }
            }

            frames = null;
        }
        if (effectImage != null) {
            effectImage = null;
        }
        if (fireballImage != null) {
            fireballImage = null;
        }
    }

    /**
     * Enters newAction and applies its entry effects. A call with the current action keeps
     * sequenceIndex and frameCount, so the sequence is not restarted, but the switch below still
     * runs again. For example, a second setAction(3) costs energy again, and a repeated
     * setAction(0) unlocks one more combo step.
     */
    public final void setAction(int newAction) {
        // Every action except 10 stops the fighter, even when the action is unchanged, so each
        // combo input through setAction(0) also cancels any velocity that a combo step set. Action
        // 10 keeps its momentum.
        if (newAction != 10) {
            setVelocity(0, 0);
        }
        if (newAction != action) {
            action = newAction;
            frameCount = frameSequences[newAction].length;
            sequenceIndex = 0;
        }
        // isHurt is recomputed on every call, including repeated calls with the same action.
        isHurt = newAction == 3 || newAction == 11 || newAction == 4;
        // Any action other than the dash clears clipState for character 5, so a dash cut short
        // does not leave the sprite partly drawn.
        if (character == 5 && action != 2) {
            clipState = 0;
        }
        switch (newAction) {
            // Hit reaction. Energy is reduced before the knockdown check below, so a fighter
            // switched to action 4 there has already paid the cost.
            case 3:
                // Against a character 2 opponent, a hit costs 1 energy instead of 2.
                if (!isPlayerOne && Game.player.character == 2 || isPlayerOne && Game.enemy.character == 2) {
                    energy -= 1;
                } else {
                    energy -= 2;
                }
                // A hit taken while the character 3 opponent is at step 6 of action 7 becomes a
                // knockdown and sets struck. The character 3 combo branch checks that flag.
                if (!isPlayerOne && Game.player.character == 3 && Game.player.action == 7 && Game.player.sequenceIndex == 6 || isPlayerOne && Game.enemy.character == 3 && Game.enemy.action == 7 && Game.enemy.sequenceIndex == 6) {
                    // The nested call switches to action 4 and runs its ground snap. On return,
                    // this case goes on to the energy check and countdown below.
                    setAction(4);
                    struck = true;
                } else {
                    // The abs of nextInt() % 50 is 0 to 49, so the spark lands between x - 20 and
                    // x + 29; the y spread below gives y - 15 to y + 9.
                    strikeX = super.x - 20 + Math.abs(Game.random.nextInt() % 50);
                    strikeY = super.y - 15 + Math.abs(Game.random.nextInt() % 25);
                    // A hit taken while the character 4 opponent is at step 2 of its special marks
                    // this fighter struck, which that special's step 2 needs before it can start
                    // the hold.
                    if (!isPlayerOne && Game.player.character == 4 && Game.player.action == 7 && Game.player.sequenceIndex == 2 || isPlayerOne && Game.enemy.character == 4 && Game.enemy.action == 7 && Game.enemy.sequenceIndex == 2) {
                        struck = true;
                    }
                }
                // The round ends only when this hit leaves energy at exactly 0.
                if (energy == 0) {
                    Game.roundOver = true;
                }
                // Four ticks of backward drift in the action 3 branch of update, after which the
                // fighter stands again.
                countdown = 4;
                if (energy > 3) {
                    Game.notifyHit(3);
                }
                break;

            // Lighter hit: 1 energy, a level 2 shake and a three-tick countdown, with the spark
            // placed low on the body at y + 45.
            case 11:
                energy--;
                Game.shakeLevel = 2;
                if (energy == 0) {
                    Game.roundOver = true;
                }
                countdown = 3;
                // Both sides give the same range, x + 20 to x + 34.
                strikeX = side != 0 ? super.x + 20 + Math.abs(Game.random.nextInt() % 15) : super.x + 20 + Math.abs(Game.random.nextInt() % 15);
                strikeY = super.y + 45;
                if (energy > 3) {
                    Game.notifyHit(3);
                }
                break;

            // Counter-hit by this fighter. It slides 2 a tick toward the side it attacks. The
            // opponent loses 1 energy, enters action 3 for a further 1 or 2, and is pushed 20 a
            // tick against its own facing. The push must come after setAction(3), which zeroes
            // velocity. For example, an opponent with energy 10, hit by a fighter that is not
            // character 2, ends at 7.
            case 12:
                Game.hitFlash = true;
                countdown = 4;
                setVelocity(side != 0 ? -2 : 2, 0);
                if (isPlayerOne) {
                    Game.enemy.energy--;
                    Game.enemy.setAction(3);
                    Game.enemy.setVelocity(Game.enemy.side != 0 ? 20 : -20, 0);
                } else {
                    Game.player.energy--;
                    Game.player.setAction(3);
                    Game.player.setVelocity(Game.player.side != 0 ? 20 : -20, 0);
                }
                break;

            // Entering the special clears timer. Entering action 13 subtracts 11 from it, and each
            // combo input through case 0 adds 1.
            case 7:
                timer = 0;
                break;

            case 13:
                timer -= 11;
                break;

            case 0:
                // Each call lengthens the unlocked part of the sequence by one. The modulus
                // matches the length of frameSequences[0] for this character: 9, 10 or 11.
                // Characters 4 and 5 both use 10.
                timer++;
                if (character == 1) {
                    frameIndex = (frameIndex + 1) % 9;
                } else if (character == 2) {
                    frameIndex = (frameIndex + 1) % 10;
                } else if (character == 3) {
                    frameIndex = (frameIndex + 1) % 11;
                } else {
                    frameIndex = (frameIndex + 1) % 10;
                }
                break;

            // Knockdown and victory both snap the fighter to the ground and undo the special-move
            // state: lift and effect are cleared, the sprite is made visible and Game.effectActive
            // is reset. A round that ends in the middle of a character 5 special is therefore
            // drawn normally.
            case 4:
            case 5:
                super.y = Game.groundY;
                lift = 0;
                effectState = 0;
                super.invisible = false;
                Game.effectActive = false;
                break;

            // Three ticks, which the action 1 branch of update counts down only while the round is
            // active.
            case 1:
                countdown = 3;
                break;

            // Dash at 40 a tick toward the attack side. Character 5 moves with a 75-pixel jump in
            // update instead, so it gets no velocity here.
            case 2:
                if (character != 5) {
                    Game.moveState = 2;
                    setVelocity(side != 0 ? -40 : 40, 0);
                }
                break;

            // Idle stance, drawn by the three-strip bob in draw; any effect still showing is cut
            // off.
            case 6:
                Game.moveState = 1;
                lift = 0;
                countdown = 0;
                setVelocity(0, 0);
                effectState = 0;
                break;

            case 10:
                break;

            // Starts the fall-in with an upward phase; update clears rising once y passes
            // Game.topY.
            case 9:
                rising = true;
                break;

            case 8:
                break;
        }
    }

    /**
     * Advances the fighter by one tick and always returns 0. The action's branch works on the
     * local copies newX and newY, which are written back only by setPosition at the end; steps
     * that move the opponent write its position directly. The edge clamp comes first, then the
     * action branch, the hit box, the camera scroll and the effect updates.
     */
    public final int update() {
        int newX = super.x;
        int newY = super.y;
        newX += velocityX;
        newY += velocityY;
        // The edge clamp starts only after tick 50, so the intro is not bounded. With width 70 it
        // keeps x between -10 and areaWidth - 60.
        if (Game.tick > 50) {
            if (newX <= -10) {
                newX = -10;
            } else if (newX >= areaWidth - this.width + 10) {
                newX = areaWidth - this.width + 10;
            }
        }
        // Actions 6 and 8 are standing. Action 8 also pins y to the ground, and on an even tick
        // once Game.roundActive is set it turns into 6.
        if (action == 6 || action == 8) {
            if (action == 8) {
                if (Game.tick % 2 == 0) {
                    if (!Game.roundOver) {
                        // On even ticks the stance alternates between its two frames. sequences[6]
                        // and sequences[8] hold the same pair, so reading 6 here gives the same
                        // frames.
                        sequenceIndex = (sequenceIndex + 1) % 2;
                    }
                    super.frame = frameSequences[6][sequenceIndex];
                    if (Game.roundActive) {
                        setVelocity(0, 0);
                        setAction(6);
                    }
                }
                newY = Game.groundY;
            }
            // Whichever fighter is standing applies the round result to both. The winner goes to
            // action 5, and the loser goes to 4 when out of energy or to 8 otherwise. This runs on
            // every tick while this fighter stands, but calls with the current action keep the
            // sequence running.
            if (Game.roundOver) {
                if (Game.playerWon) {
                    Game.player.setAction(5);
                    if (Game.enemy.energy <= 0) {
                        Game.enemy.setAction(4);
                    } else {
                        Game.enemy.setAction(8);
                    }
                } else {
                    Game.enemy.setAction(5);
                    if (Game.player.energy <= 0) {
                        Game.player.setAction(4);
                    } else {
                        Game.player.setAction(8);
                    }
                }
            }
        } else if (action == 7) {
            // Action 7 is the character's special move, and a step runs only when countdown
            // reaches 0. A step that sets no countdown leaves it at 0; the next tick takes it to
            // -1 and resets it to 1, so such a step lasts two ticks. A step that sets countdown to
            // 4 holds for four ticks.
            if (sequenceIndex < frameCount) {
                countdown--;
                if (countdown == 0) {
                    // Character 1: step 2 turns on Game.effectActive, step 3 places the effect and
                    // seeds the projectiles, step 4 starts their spread and freezes both fighters,
                    // and step 5 clears them.
                    if (character == 1) {
                        if (sequenceIndex == 2) {
                            countdown = 4;
                            Game.effectActive = true;
                        } else if (sequenceIndex == 3) {
                            countdown = 4;
                            effectState = 1;
                            // The effect is centred on the body horizontally, with its top half an
                            // image height above the body's bottom edge.
                            targetX = super.x + (this.width - fireballImage.getWidth()) / 2;
                            targetY = newY + height - fireballImage.getHeight() / 2;
                            // This seeds the six projectile pairs in projectiles[1..12] at one
                            // spawn point. projectiles[0] is the countdown while they spread, and
                            // the tick code moves each pair by fixed deltas.
                            for (int k = 1; k < 13; k += 2) {
                                projectiles[k] = targetX;
                                projectiles[k + 1] = targetY;
                            }

                        } else if (sequenceIndex == 4) {
                            countdown = 12;
                            // projectiles[0] counts spread ticks. It is 12 here, which matches the
                            // countdown set for this fighter and its opponent, so both stay frozen
                            // while the projectiles fly.
                            projectiles[0] = 12;
                            if (isPlayerOne) {
                                Game.enemy.countdown = 12;
                            } else {
                                Game.player.countdown = 12;
                            }
                        } else if (sequenceIndex == 5) {
                            countdown = 2;
                            // Clearing all 13 slots sets projectiles[0] to 0, which stops the
                            // spread in update and the multi-projectile drawing in draw.
                            for (int l = 0; l < 13; l++) {
                                projectiles[l] = 0;
                            }

                            effectState = 0;
                            Game.effectActive = false;
                        }
                    } else if (character == 2) {
                        if (sequenceIndex < 14) {
                            Game.moveState = 3;
                        }
                        if (sequenceIndex == 0) {
                            setVelocity(11 - side * 22, 0);
                        } else if (sequenceIndex >= 4 && sequenceIndex <= 8) {
                            lift = 35;
                        } else if (sequenceIndex == 9) {
                            lift = 20;
                        } else if (sequenceIndex == 10) {
                            lift = 0;
                        } else if (sequenceIndex == 14) {
                            Game.moveState = 1;
                            setVelocity(0, 0);
                        }
                    } else if (character == 3) {
                        if (sequenceIndex == 0) {
                            countdown = 2;
                        } else if (sequenceIndex == 1) {
                            countdown = 2;
                            newX += Game.gap >> 1;
                        } else if (sequenceIndex == 4 || sequenceIndex == 5) {
                            newX += side != 0 ? -15 : 15;
                        } else if (sequenceIndex == 6 || sequenceIndex == 8 || sequenceIndex == 10 || sequenceIndex == 12 || sequenceIndex == 14) {
                            // the combo only continues while the opponent is held
                            if (!isPlayerOne || Game.enemy.struck) {
                                if (isPlayerOne || Game.player.struck) {
                                    lift = 30;
                                    Game.hitFlash = true;
                                    if (sequenceIndex == 6) {
                                        newX += side != 0 ? -30 : 30;
                                    }
                                } else {
                                    // In both miss branches the index set is this fighter's own,
                                    // since Game.player is player one, so the combo jumps to step
                                    // 16. The frame assignment below then shows step 16's frame,
                                    // and the next step to run is 17.
                                    Game.enemy.sequenceIndex = 16;
                                }
                            } else {
                                Game.player.sequenceIndex = 16;
                            }
                        } else if (sequenceIndex == 7 || sequenceIndex == 9 || sequenceIndex == 11 || sequenceIndex == 13 || sequenceIndex == 15) {
                            lift = 0;
                            Game.shakeLevel = 3;
                            if (isPlayerOne) {
                                Game.enemy.energy -= 2;
                            } else {
                                Game.player.energy -= 2;
                            }
                        } else if (sequenceIndex == 16) {
                            Game.enemy.struck = false;
                            Game.player.struck = false;
                            lift = 30;
                            newX += side != 0 ? 22 : -22;
                        } else if (sequenceIndex == 17) {
                            lift = 0;
                            newX += side != 0 ? 15 : -15;
                            (isPlayerOne ? Game.enemy : Game.player).setAction(8);
                            Game.soundId = 5;
                        }
                    } else if (character == 4) {
                        if (sequenceIndex == 0) {
                            countdown = 2;
                        } else if (sequenceIndex == 1) {
                            countdown = 2;
                            // Unlike character 3, this adds a fixed 15 as well as half of
                            // Game.gap.
                            newX += 15 + (Game.gap >> 1);
                        } else if (sequenceIndex == 2) {
                            if (isPlayerOne && Game.enemy.struck || !isPlayerOne && Game.player.struck) {
                                if (isPlayerOne) {
                                    Game.enemy.setAction(3);
                                    // Clearing active stops the pinned opponent's action 3 branch
                                    // from drifting or counting down, so it stays where the steps
                                    // below place it.
                                    Game.enemy.active = false;
                                    Game.enemy.thrown = false;
                                    Game.enemy.lift = 12;
                                    // The opponent is pinned half a body width in front of this
                                    // fighter. For example, with newX = 50 facing right, it goes to
                                    // 85.
                                    Game.enemy.setPosition(side != 0 ? newX - this.width / 2 : newX + this.width / 2, newY);
                                } else {
                                    Game.player.setAction(3);
                                    Game.player.active = false;
                                    Game.player.thrown = false;
                                    Game.player.lift = 12;
                                    Game.player.setPosition(side != 0 ? newX - this.width / 2 : newX + this.width / 2, newY);
                                }
                            } else {
                                // A miss jumps to step 9. The frame assignment below shows it, and
                                // the next step is the step 10 release, with no damage dealt.
                                sequenceIndex = 9;
                            }
                        } else if (sequenceIndex >= 3 && sequenceIndex <= 9) {
                            Game.hitFlash = true;
                            Game.shakeLevel = 3;
                            // The bounce alternates: odd steps move up 2 and even steps move down
                            // 2. Over steps 3 to 9 (four odd, three even) the fighter ends 2
                            // higher. Each of these seven steps also costs the opponent 2 energy,
                            // 14 in all.
                            newY += sequenceIndex % 2 != 0 ? -2 : 2;
                            if (isPlayerOne) {
                                Game.enemy.strikeX = Game.enemy.x + this.width / 4;
                                Game.enemy.strikeY = Game.enemy.y;
                                Game.enemy.energy -= 2;
                                Game.enemy.setPosition(side != 0 ? newX - this.width / 2 : newX + this.width / 2, newY);
                            } else {
                                Game.player.strikeX = Game.player.x + this.width / 4;
                                Game.player.strikeY = Game.player.y;
                                Game.player.energy -= 2;
                                Game.player.setPosition(side != 0 ? newX - this.width / 2 : newX + this.width / 2, newY);
                            }
                        } else if (sequenceIndex == 10) {
                            // Side 0 moves back 30 toward smaller x, and side 1 moves back toward
                            // larger x.
                            newX -= side == 0 ? 30 : -30;
                            countdown = 5;
                            // The released fighter is thrown and active, which makes the action 3
                            // branch fly it to the edge of the screen.
                            if (!isPlayerOne) {
                                Game.player.active = true;
                                Game.player.thrown = true;
                                Game.player.countdown = 4;
                            } else {
                                Game.enemy.active = true;
                                Game.enemy.thrown = true;
                                Game.enemy.countdown = 4;
                            }
                            Game.enemy.struck = false;
                            Game.player.struck = false;
                            Game.soundId = 5;
                        }
                    } else if (character == 5) {
                        if (sequenceIndex == 0) {
                            newX += side != 0 ? -15 : 15;
                        } else if (sequenceIndex == 1) {
                            countdown = 16;
                            Game.effectActive = true;
                            Game.enemy.invisible = true;
                            Game.player.invisible = true;
                            effectState = 1;
                            effectCount = 16;
                        } else if (sequenceIndex == 3) {
                            Game.effectActive = false;
                            Game.enemy.invisible = false;
                            Game.player.invisible = false;
                            effectState = 0;
                            if (isPlayerOne) {
                                Game.enemy.setAction(3);
                                Game.enemy.energy -= 10;
                            } else {
                                Game.player.setAction(3);
                                Game.player.energy -= 10;
                            }
                        }
                    }
                    // The step code runs before this assignment, so a step that changes
                    // sequenceIndex also changes which frame is shown.
                    super.frame = frameSequences[action][sequenceIndex++];
                } else if (countdown < 0) {
                    countdown = 1;
                }
            } else {
                // After the last step, the fighter returns to the ground stance.
                setAction(8);
            }
        } else if (action == 2) {
            // For character 5 the dash is a clip wipe out, a jump of 75, and a clip wipe back in.
            // clipState sets how much of the sprite height is drawn, in thirds.
            if (character == 5) {
                if (sequenceIndex == 0) {
                    clipState = 2;
                } else if (sequenceIndex == 1) {
                    clipState = 1;
                } else if (sequenceIndex == 2) {
                    newX += side != 0 ? -75 : 75;
                    super.invisible = true;
                } else if (sequenceIndex == 3) {
                    clipState = 1;
                    super.invisible = false;
                } else if (sequenceIndex == 4) {
                    clipState = 2;
                } else if (sequenceIndex == 5) {
                    clipState = 0;
                }
            }
            // outside character 5 the step only advances on even ticks
            if (character == 5 || Game.tick % 2 == 0) {
                // For characters 1 to 4 the one-frame dash shows its frame on one even tick and
                // switches to stance on the next, moving 40 a tick until then.
                if (sequenceIndex >= frameCount) {
                    setAction(8);
                } else {
                    super.frame = frameSequences[action][sequenceIndex];
                    sequenceIndex++;
                }
            }
        } else if (action == 13) {
            // Action 13 is the ranged special, and it steps only on even ticks. A countdown of 0
            // lets a step run on every even tick, while a countdown of n holds a step for n even
            // ticks; for example, 14 holds for 28 ticks.
            if (Game.tick % 2 == 0) {
                if (sequenceIndex < frameCount) {
                    if (--countdown <= 0) {
                        countdown = 0;
                        if (character == 1) {
                            if (sequenceIndex == 2) {
                                countdown = 14;
                                effectState = 1;
                                // The effect starts at the body's front edge, newX + 70 for side 0
                                // and newX for side 1. update then moves it 22 a tick.
                                targetX = side != 0 ? newX : newX + this.width;
                                targetY = newY + 20;
                                stepX = side == 0 ? 22 : -22;
                            } else if (sequenceIndex == 3) {
                                countdown = 2;
                            }
                        } else if (character == 2) {
                            if (sequenceIndex == 0) {
                                // Character 2 charges at 25 a tick toward its attack side. Its
                                // effect follows the body in update until step 3 ends it.
                                setVelocity(25 - side * 50, 0);
                                effectState = 1;
                            } else if (sequenceIndex == 3) {
                                effectState = 0;
                            }
                        } else if (character == 3) {
                            if (sequenceIndex == 0) {
                                countdown = 3;
                            } else if (sequenceIndex == 1) {
                                lift = 28;
                            } else if (sequenceIndex == 2) {
                                countdown = 18;
                                lift = 0;
                                effectState = 1;
                                // For side 0 this is newX + 50, the far side of the body, using
                                // width 70. For side 1 it is newX.
                                targetX = newX + ((this.width - 20) * (1 - side));
                                targetY = newY + height - fireballImage.getHeight();
                                stepX = side == 0 ? 22 : -22;
                                Game.shakeLevel = 3;
                            }
                        } else if (character == 4) {
                            if (sequenceIndex == 3) {
                                countdown = 18;
                                effectState = 1;
                                // For side 0 this is newX + 50, and for side 1 it is newX - 20.
                                // The velocity below pushes the fighter back 10 a tick until step
                                // 4 stops it.
                                targetX = newX + (-20 + this.width * (1 - side));
                                targetY = newY + 20 - 7;
                                stepX = side == 0 ? 22 : -22;
                                setVelocity(side != 0 ? 10 : -10, 0);
                            } else if (sequenceIndex == 4) {
                                setVelocity(0, 0);
                            }
                        } else if (character == 5) {
                            if (sequenceIndex == 1) {
                                effectState = 1;
                                // Side 0 starts at newX + 30 and side 1 at newX - 40. The effect
                                // creeps at 4 a tick, speeds up to 15 at step 2 when showTarget
                                // adds the second image, and step 3 hides that image again.
                                targetX = newX + (-40 + this.width * (1 - side));
                                targetY = newY;
                                stepX = side == 0 ? 4 : -4;
                            } else if (sequenceIndex == 2) {
                                countdown = 6;
                                showTarget = true;
                                stepX = side == 0 ? 15 : -15;
                            } else if (sequenceIndex == 3) {
                                countdown = 12;
                                showTarget = false;
                            }
                        }
                        super.frame = frameSequences[action][sequenceIndex++];
                    }
                } else {
                    setAction(8);
                }
            }
        } else if (action == 0) {
            // Action 0 is the combo. Each setAction(0) raises frameIndex. A step runs only when
            // countdown reaches 0 and the combo has been unlocked at least as far as
            // sequenceIndex, which then jumps up to frameIndex. If the next step is not unlocked
            // by then, the fighter returns to stance.
            if (countdown-- == 0) {
                if (sequenceIndex <= frameIndex) {
                    sequenceIndex = frameIndex;
                    super.frame = frameSequences[action][frameIndex];
                    if (character == 1) {
                        if (sequenceIndex == 2) {
                            countdown = 2;
                        } else if (sequenceIndex == 5 || sequenceIndex == 6) {
                            Game.shakeLevel = 3;
                            if (isPlayerOne) {
                                // Steps 5 and 6 shove the opponent 22 toward this fighter's attack
                                // side, writing its x directly.
                                Game.enemy.x += 22 - side * 44;
                            } else {
                                Game.player.x += 22 - side * 44;
                            }
                        }
                    } else if (character == 2) {
                        if (sequenceIndex == 3) {
                            lift = 30;
                            countdown = 2;
                            // Step 3 hops 18 forward and 30 up; the pass-through code below brings
                            // lift back to 0 at step 4.
                            newX += 18 - side * 36;
                        } else if (sequenceIndex == 7) {
                            lift = 20;
                            countdown = 3;
                            // Step 7 launches at 22 forward and 7 upward a tick; the pass-through
                            // at step 8 lands the fighter on the ground.
                            setVelocity(22 - side * 44, -7);
                        }
                    } else if (character == 3) {
                        if (sequenceIndex == 1) {
                            newX += side == 0 ? 7 : -7;
                        } else if (sequenceIndex == 3) {
                            lift = 20;
                            countdown = 3;
                            newX += 18 - side * 36;
                        } else if (sequenceIndex == 8) {
                            lift = 28;
                            countdown = 1;
                            newX += 8 - side * 16;
                        }
                    } else if (character == 4) {
                        if (sequenceIndex == 2) {
                            countdown = 2;
                            lift = 30;
                        } else if (sequenceIndex == 4) {
                            lift = 0;
                        } else if (sequenceIndex == 9) {
                            countdown = 8;
                            setVelocity(18 - side * 36, 0);
                        } else if (sequenceIndex == 0 || sequenceIndex == 6) {
                            countdown = 1;
                            setVelocity(15 - side * 30, 0);
                        }
                    } else if (sequenceIndex == 0) {
                        countdown = 3;
                        // The velocity of 25 a tick lasts until the next setAction call, such as
                        // the next combo input, zeroes it.
                        setVelocity(25 - side * 50, 0);
                    } else if (sequenceIndex == 1) {
                        lift = 22;
                    } else if (sequenceIndex == 2) {
                        lift = 0;
                    } else if (sequenceIndex == 6 || sequenceIndex == 9) {
                        newX += side != 0 ? -15 : 15;
                    }
                    // With the modulus frameCount + 1, the index can reach frameCount, one past
                    // the last step. A frameIndex set by setAction(0) stays below frameCount, so
                    // that value fails the test above and ends the combo. For example, character 1
                    // has 9 steps, so an index of 9 ends it.
                    sequenceIndex = (sequenceIndex + 1) % (frameCount + 1);
                } else {
                    setAction(8);
                }
            } else if (character == 1) {
                if (sequenceIndex == 3) {
                    // For character 1, step 3 is passed through here, in the same tick and with no
                    // countdown, by pre-incrementing frameIndex. This stays in step with the step
                    // counter.
                    sequenceIndex = ++frameIndex;
                    super.frame = frameSequences[action][frameIndex];
                }
            } else if (character == 2) {
                if (sequenceIndex == 4) {
                    lift = 0;
                    sequenceIndex = ++frameIndex;
                    super.frame = frameSequences[action][frameIndex];
                    newX = newX + (18 - side * 36);
                } else if (sequenceIndex == 8 && countdown == 0) {
                    sequenceIndex = ++frameIndex;
                    super.frame = frameSequences[action][frameIndex];
                    lift = 0;
                    setVelocity(0, 0);
                    newY = Game.groundY;
                }
            } else if (character == 3) {
                if (sequenceIndex == 4 || sequenceIndex == 5) {
                    lift = sequenceIndex == 4 ? 30 : 0;
                    sequenceIndex = ++frameIndex;
                    super.frame = frameSequences[action][frameIndex];
                    newX += 18 - side * 36;
                } else if (sequenceIndex == 9) {
                    lift = 0;
                    sequenceIndex = ++frameIndex;
                    super.frame = frameSequences[action][frameIndex];
                    Game.shakeLevel = 3;
                }
            } else if (character == 4 && sequenceIndex == 3) {
                lift = 20;
                sequenceIndex = ++frameIndex;
                super.frame = frameSequences[action][frameIndex];
            }
            // The decrement above runs on every tick, so countdown can go below 0. Holding it at 0
            // lets the next tick run the step.
            if (countdown < 0) {
                countdown = 0;
            }
        } else if (action == 3) {
            // Action 3 holds its single hurt frame.
            super.frame = frameSequences[action][sequenceIndex];
            // A thrown fighter is flown to the screen edge by 30 a tick. When it gets there, it
            // waits out its countdown and then stands up.
            if (thrown) {
                if (side == 0) {
                    if (newX > -10) {
                        newX -= 30;
                        newY -= 8;
                    } else if (countdown-- == 0) {
                        thrown = false;
                        lift = 0;
                        setAction(8);
                    } else if (countdown < 0) {
                        countdown = 1;
                    }
                } else if (newX + 80 < 186) {
                    newX += 30;
                    newY -= 8;
                } else if (countdown-- == 0) {
                    thrown = false;
                    lift = 0;
                    setAction(8);
                } else if (countdown < 0) {
                    countdown = 1;
                }
            } else {
                // The abs is not taken, so the jitter is -4 to 4, and the fighter is nudged 5 back
                // whenever y leaves the band from 100 to Game.groundY.
                newY += Game.random.nextInt() % 5;
                if (super.y > Game.groundY) {
                    newY -= 5;
                } else if (super.y < 100) {
                    newY += 5;
                }
                // An active fighter drifts 3 a tick against its attack side. With the countdown of
                // 4 from a case 3 hit, it drifts 12 over four ticks and then lands in stance.
                if (active) {
                    if (side == 0) {
                        newX -= 3;
                    } else {
                        newX += 3;
                    }
                    countdown--;
                    if (countdown == 0) {
                        newY = Game.groundY;
                        setAction(8);
                    } else if (countdown < 0) {
                        countdown = 0;
                    }
                }
            }
        } else if (action == 11) {
            super.frame = frameSequences[action][sequenceIndex];
            // Action 11 shakes 5 up and down on alternate ticks while countdown runs down.
            newY += Game.tick % 2 == 0 ? 5 : -5;
            countdown--;
        } else if (action == 1) {
            super.frame = frameSequences[1][sequenceIndex];
            // Because of short-circuit evaluation, --countdown runs only while the round is
            // active. A side that differs from lastSide ends the action at once.
            if (Game.roundActive && --countdown == 0 || lastSide != side) {
                setAction(8);
            }
        } else if (action == 9 || action == 10) {
            super.frame = frameSequences[action][sequenceIndex];
            // Fall-in: the fighter rises 16 a tick while rising is set, is clamped to topY once
            // above it, and then falls 16 a tick (20 for action 10) until groundY. For example,
            // starting at topY, the first tick goes to topY - 16 and the second clamps back to
            // topY.
            if (newY >= Game.topY && rising) {
                newY -= 16;
            } else if (newY < Game.topY) {
                rising = false;
                newY = Game.topY;
            } else if (!rising && newY < Game.groundY) {
                newY += action == 10 ? 20 : 16;
            } else if (!rising && newY >= Game.groundY) {
                // The landing shake depends on the character: 1 for character 2, 3 for characters
                // 3 and 5, and 2 otherwise. Before tick 110 the fighter lands in action 6, and
                // from then on in action 8.
                Game.shakeLevel = character == 2 ? 1 : character == 3 || character == 5 ? 3 : 2;
                newY = Game.groundY;
                setAction(Game.tick > 110 ? 8 : 6);
                Game.soundId = 6;
            }
            // For character 5, action 10 shows its first frame for one tick and then holds the
            // second frame, 13.
            if (action == 10 && character == 5 && sequenceIndex == 0) {
                sequenceIndex = 1;
            }
        } else if (action == 12) {
            super.frame = frameSequences[12][sequenceIndex];
            // Holds for the four ticks set by case 12, then goes to stance.
            if (--countdown == 0) {
                setAction(8);
            }
        } else {
            // Remaining actions, such as 4 and 5, play their sequence once on even ticks and hold
            // the last frame.
            if (action == 4) {
                lift = -50;
            }
            if (Game.tick % 2 == 0 && sequenceIndex < frameCount) {
                super.frame = frameSequences[action][sequenceIndex];
                sequenceIndex++;
            }
        }
        // Recomputed every tick from the frame just chosen; overlaps reads it.
        hitBox = computeHitBox(super.frame);
        if (isPlayerOne) {
            // near the screen edges the player pushes the camera instead of walking off
            int enemyX = Game.enemy.x;
            // Moving left within 40 of the left edge while Game.scrollX is below 0 holds the
            // player at 40. The speed is taken from scrollX, with scrollX capped at 0, and the
            // enemy is shifted the other way so their spacing is kept. For example, velocityX -40
            // with scrollX -100 gives scrollX -60 and moves the enemy 40 to the right.
            if (newX < 40 && velocityX < 0) {
                if (Game.scrollX < 0 && enemyX < areaWidth - this.width) {
                    Game.scrollX -= velocityX;
                    if (Game.scrollX > 0) {
                        Game.scrollX = 0;
                    }
                    newX = 40;
                    Game.enemy.setPosition(enemyX - velocityX, Game.enemy.y);
                } else if (newX < minX) {
                    newX = minX;
                } else if (newX > minX + areaWidth - this.width) {
                    newX = minX + areaWidth - this.width;
                }
            } else if (newX > (minX + areaWidth - this.width) - 40 && velocityX > 0) {
                if (Game.scrollX > areaWidth - 250 && enemyX > 0) {
                    Game.scrollX -= velocityX;
                    if (Game.scrollX < areaWidth - 250) {
                        Game.scrollX = areaWidth - 250;
                    }
                    newX = (minX + areaWidth - this.width) - 40;
                    Game.enemy.setPosition(enemyX - velocityX, Game.enemy.y);
                } else if (newX < minX) {
                    newX = minX;
                } else if (newX > minX + areaWidth - this.width) {
                    newX = minX + areaWidth - this.width;
                }
            }
        }
        if (effectState > 0) {
            // Character 2's effect follows the body. Character 1 travels only outside action 7,
            // and character 5 always travels. Characters 3 and 4 travel by stepX until they leave
            // the range -50..176.
            if ((character != 1 && character != 5 || action == 7) && character != 3 && character != 4) {
                if (character == 2) {
                    targetX = side != 1 ? newX + 40 : newX;
                    targetY = newY + 18;
                }
            } else {
                targetX += stepX;
                // Leaving the range -50 to 176 turns the effect off; 176 is also the clip width
                // that draw restores.
                if (targetX < -50 || targetX > 176) {
                    effectState = 0;
                    if (character == 5) {
                        showTarget = false;
                    }
                }
            }
            // This spreads the six character 1 projectiles in fixed directions, one per pair, each
            // tick projectiles[0] is above zero.
            if (character == 1 && projectiles[0] > 0) {
                // Over 12 ticks, pair 1 moves 180 left and 84 up. Pairs 1 to 3 go left and pairs 4
                // to 6 go right, and within each group every later pair rises more steeply.
                projectiles[0]--;
                projectiles[1] -= 15;
                projectiles[2] -= 7;
                projectiles[3] -= 11;
                projectiles[4] -= 14;
                projectiles[5] -= 7;
                projectiles[6] -= 22;
                projectiles[7] += 15;
                projectiles[8] -= 7;
                projectiles[9] += 11;
                projectiles[10] -= 14;
                projectiles[11] += 7;
                projectiles[12] -= 22;
            } else if (effectCount > 0) {
                effectCount--;
                targetX = Math.abs(Game.random.nextInt() % 88);
                targetY = Game.groundY - 10 + Math.abs(Game.random.nextInt() % 20);
                effectFrame = effectCount % 8;
            }
        }
        setPosition(newX, newY);
        return 0;
    }

    public final void setPosition(int x, int y) {
        super.x = x;
        super.y = y;
    }

    public final void setVelocity(int x, int y) {
        velocityX = x;
        velocityY = y;
    }

    /**
     * Builds 14 sequences, one per action number, of frame ids that getImageIndex and getFrameRow
     * turn into an image region. Sequence lengths set frameCount and the step numbers that the
     * update branches test, so a change here must match the step code. Action 0 lengths must also
     * stay equal to the moduli in setAction case 0. A character outside 1 to 5 leaves every entry
     * null.
     */
    private int[][] buildFrameSequences() {
        int[][] sequences = new int[14][];
        if (character == 1) {
            sequences[0] = new int[]{0, 0, 9, 10, 3, 2, 2, 0, 2};
            sequences[1] = new int[]{12};
            sequences[2] = new int[]{4};
            sequences[3] = new int[]{5};
            sequences[4] = new int[]{7};
            sequences[5] = new int[]{3};
            // Actions 6 and 8 share the same two-frame stance, and the action 8 branch of update
            // reads sequences[6].
            sequences[6] = new int[]{3, 4};
            sequences[7] = new int[]{9, 10, 1, 1, 1, 1};
            sequences[8] = new int[]{3, 4};
            sequences[9] = new int[]{13, 3};
            sequences[10] = new int[]{14, 3};
            sequences[11] = new int[]{6};
            sequences[12] = new int[]{2};
            sequences[13] = new int[]{9, 10, 2, 4};
        }
        if (character == 2) {
            sequences[0] = new int[]{0, 1, 2, 13, 14, 3, 0, 9, 3, 0};
            sequences[1] = new int[]{12};
            sequences[2] = new int[]{4};
            sequences[3] = new int[]{5};
            sequences[4] = new int[]{7};
            sequences[5] = new int[]{3};
            sequences[6] = new int[]{3, 4};
            sequences[7] = new int[]{0, 1, 2, 14, 9, 15, 9, 14, 14, 3, 0, 2, 9, 9, 3};
            sequences[8] = new int[]{3, 4};
            sequences[9] = new int[]{13};
            sequences[10] = new int[]{14};
            sequences[11] = new int[]{6};
            sequences[12] = new int[]{1};
            sequences[13] = new int[]{9, 9, 9, 3};
        }
        if (character == 3) {
            sequences[0] = new int[]{0, 1, 2, 12, 13, 15, 3, 2, 13, 9, 2};
            sequences[1] = new int[]{12};
            sequences[2] = new int[]{4};
            sequences[3] = new int[]{5};
            sequences[4] = new int[]{7};
            sequences[5] = new int[]{3};
            sequences[6] = new int[]{3, 4};
            // Character 3's 18 steps: 0 to 5 close in, 6 to 15 alternate lift and damage, and 16
            // and 17 release.
            sequences[7] = new int[]{8, 12, 0, 1, 2, 2, 13, 9, 13, 9, 13, 9, 13, 9, 13, 9, 12, 3};
            sequences[8] = new int[]{3, 4};
            sequences[9] = new int[]{13};
            sequences[10] = new int[]{14};
            sequences[11] = new int[]{6};
            sequences[12] = new int[]{2};
            sequences[13] = new int[]{8, 13, 9, 9};
        }
        if (character == 4) {
            sequences[0] = new int[]{2, 0, 13, 14, 14, 0, 2, 0, 0, 1};
            sequences[1] = new int[]{12};
            sequences[2] = new int[]{4};
            sequences[3] = new int[]{5};
            sequences[4] = new int[]{7};
            sequences[5] = new int[]{3};
            sequences[6] = new int[]{3, 4};
            sequences[7] = new int[]{8, 1, 2, 9, 9, 9, 9, 9, 9, 9, 3};
            sequences[8] = new int[]{3, 4};
            sequences[9] = new int[]{13};
            sequences[10] = new int[]{14};
            sequences[11] = new int[]{6};
            sequences[12] = new int[]{1};
            sequences[13] = new int[]{12, 8, 9, 9, 3};
        }
        if (character == 5) {
            sequences[0] = new int[]{0, 14, 1, 1, 2, 2, 10, 1, 1, 10};
            sequences[1] = new int[]{12};
            sequences[2] = new int[]{4, 4, 4, 4, 4, 4};
            sequences[3] = new int[]{5};
            sequences[4] = new int[]{7};
            sequences[5] = new int[]{3};
            sequences[6] = new int[]{3, 4};
            sequences[7] = new int[]{0, 8, 8, 8};
            sequences[8] = new int[]{3, 4};
            sequences[9] = new int[]{13};
            sequences[10] = new int[]{14, 13};
            sequences[11] = new int[]{6};
            sequences[12] = new int[]{10};
            sequences[13] = new int[]{12, 9, 10, 4};
        }
        return sequences;
    }

    // Body box (x, y, w, h) followed by an optional attack box (x, y, w, h) for the given frame
    private int[] computeHitBox(int frameId) {
        // Values are offsets within the 70 by 70 frame for side 0. Frames without a case get the
        // default body and no attack box.
        int[] box = {
            0, 0, 0, 0, 0, 0, 0, 0
        };
        if (character == 1) {
            switch (frameId) {
                case 0:
                    box[0] = 16;
                    box[1] = 19;
                    box[2] = 36;
                    box[3] = 49;
                    box[4] = 50;
                    box[5] = 16;
                    box[6] = 19;
                    box[7] = 27;
                    break;

                case 1:
                    box[0] = 13;
                    box[1] = 20;
                    box[2] = 34;
                    box[3] = 48;
                    box[4] = 48;
                    box[5] = 10;
                    box[6] = 21;
                    box[7] = 32;
                    break;

                case 2:
                    box[0] = 9;
                    box[1] = 16;
                    box[2] = 44;
                    box[3] = 52;
                    box[4] = 51;
                    box[5] = 11;
                    box[6] = 18;
                    box[7] = 38;
                    break;

                case 3:
                    box[0] = 19;
                    box[1] = 3;
                    box[2] = 29;
                    box[3] = 65;
                    break;

                case 4:
                    box[0] = 18;
                    box[1] = 18;
                    box[2] = 29;
                    box[3] = 61;
                    break;

                case 9:
                    box[0] = 18;
                    box[1] = 12;
                    box[2] = 37;
                    box[3] = 57;
                    box[4] = 2;
                    box[5] = 0;
                    box[6] = 65;
                    box[7] = 43;
                    break;

                case 10:
                    box[0] = 19;
                    box[1] = 9;
                    box[2] = 38;
                    box[3] = 58;
                    box[4] = 0;
                    box[5] = 0;
                    box[6] = 69;
                    box[7] = 37;
                    break;

                case 14:
                    box[0] = 3;
                    box[1] = 3;
                    box[2] = 53;
                    box[3] = 57;
                    box[4] = 33;
                    box[5] = 40;
                    box[6] = 36;
                    box[7] = 29;
                    break;

                default:
                    box[0] = 13;
                    box[1] = 12;
                    box[2] = 43;
                    box[3] = 53;
                    box[4] = 0;
                    box[5] = 0;
                    box[6] = 0;
                    box[7] = 0;
                    break;
            }
        } else if (character == 2) {
            switch (frameId) {
                case 0:
                    box[0] = 18;
                    box[1] = 10;
                    box[2] = 29;
                    box[3] = 58;
                    box[4] = 46;
                    box[5] = 9;
                    box[6] = 23;
                    box[7] = 22;
                    break;

                case 1:
                    box[0] = 14;
                    box[1] = 12;
                    box[2] = 30;
                    box[3] = 56;
                    box[4] = 44;
                    box[5] = 9;
                    box[6] = 25;
                    box[7] = 26;
                    break;

                case 2:
                    box[0] = 7;
                    box[1] = 9;
                    box[2] = 31;
                    box[3] = 60;
                    box[4] = 39;
                    box[5] = 3;
                    box[6] = 30;
                    box[7] = 24;
                    break;

                case 3:
                    box[0] = 23;
                    box[1] = 4;
                    box[2] = 24;
                    box[3] = 64;
                    break;

                case 4:
                    box[0] = 23;
                    box[1] = 4;
                    box[2] = 24;
                    box[3] = 64;
                    break;

                case 9:
                    box[0] = 5;
                    box[1] = 9;
                    box[2] = 33;
                    box[3] = 49;
                    box[4] = 39;
                    box[5] = 19;
                    box[6] = 29;
                    box[7] = 21;
                    break;

                case 13:
                    box[0] = 21;
                    box[1] = 12;
                    box[2] = 29;
                    box[3] = 45;
                    break;

                case 14:
                    box[0] = 11;
                    box[1] = 8;
                    box[2] = 32;
                    box[3] = 38;
                    box[4] = 37;
                    box[5] = 37;
                    box[6] = 30;
                    box[7] = 32;
                    break;

                default:
                    box[0] = 18;
                    box[1] = 12;
                    box[2] = 34;
                    box[3] = 54;
                    box[4] = 0;
                    box[5] = 0;
                    box[6] = 0;
                    box[7] = 0;
                    break;
            }
        } else if (character == 3) {
            switch (frameId) {
                case 0:
                    box[0] = 15;
                    box[1] = 6;
                    box[2] = 36;
                    box[3] = 64;
                    box[4] = 38;
                    box[5] = 24;
                    box[6] = 21;
                    box[7] = 29;
                    break;

                case 1:
                    box[0] = 11;
                    box[1] = 11;
                    box[2] = 38;
                    box[3] = 48;
                    box[4] = 46;
                    box[5] = 16;
                    box[6] = 23;
                    box[7] = 49;
                    break;

                case 2:
                    box[0] = 8;
                    box[1] = 8;
                    box[2] = 36;
                    box[3] = 59;
                    box[4] = 45;
                    box[5] = 1;
                    box[6] = 24;
                    box[7] = 31;
                    break;

                case 3:
                    box[0] = 18;
                    box[1] = 11;
                    box[2] = 39;
                    box[3] = 51;
                    break;

                case 4:
                    box[0] = 15;
                    box[1] = 13;
                    box[2] = 42;
                    box[3] = 55;
                    break;

                case 9:
                    box[0] = 9;
                    box[1] = 32;
                    box[2] = 49;
                    box[3] = 35;
                    box[4] = 43;
                    box[5] = 38;
                    box[6] = 26;
                    box[7] = 32;
                    break;

                case 13:
                    box[0] = 13;
                    box[1] = 5;
                    box[2] = 42;
                    box[3] = 57;
                    break;

                case 14:
                    box[0] = 4;
                    box[1] = 13;
                    box[2] = 38;
                    box[3] = 49;
                    box[4] = 35;
                    box[5] = 28;
                    box[6] = 35;
                    box[7] = 40;
                    break;

                default:
                    box[0] = 9;
                    box[1] = 9;
                    box[2] = 41;
                    box[3] = 57;
                    box[4] = 0;
                    box[5] = 0;
                    box[6] = 0;
                    box[7] = 0;
                    break;
            }
        } else if (character == 4) {
            switch (frameId) {
                case 0:
                    box[0] = 16;
                    box[1] = 10;
                    box[2] = 29;
                    box[3] = 57;
                    box[4] = 47;
                    box[5] = 12;
                    box[6] = 22;
                    box[7] = 34;
                    break;

                case 1:
                    box[0] = 16;
                    box[1] = 2;
                    box[2] = 34;
                    box[3] = 65;
                    box[4] = 41;
                    box[5] = 13;
                    box[6] = 21;
                    box[7] = 40;
                    break;

                case 2:
                    box[0] = 9;
                    box[1] = 15;
                    box[2] = 41;
                    box[3] = 51;
                    box[4] = 49;
                    box[5] = 4;
                    box[6] = 20;
                    box[7] = 42;
                    break;

                case 3:
                    box[0] = 18;
                    box[1] = 2;
                    box[2] = 33;
                    box[3] = 65;
                    break;

                case 4:
                    box[0] = 18;
                    box[1] = 2;
                    box[2] = 33;
                    box[3] = 65;
                    break;

                case 9:
                    box[0] = 13;
                    box[1] = 7;
                    box[2] = 35;
                    box[3] = 61;
                    box[4] = 40;
                    box[5] = 6;
                    box[6] = 29;
                    box[7] = 24;
                    break;

                case 13:
                    box[0] = 15;
                    box[1] = 7;
                    box[2] = 38;
                    box[3] = 52;
                    break;

                case 14:
                    box[0] = 15;
                    box[1] = 6;
                    box[2] = 31;
                    box[3] = 50;
                    box[4] = 44;
                    box[5] = 32;
                    box[6] = 25;
                    box[7] = 38;
                    break;

                default:
                    box[0] = 18;
                    box[1] = 10;
                    box[2] = 36;
                    box[3] = 58;
                    box[4] = 0;
                    box[5] = 0;
                    box[6] = 0;
                    box[7] = 0;
                    break;
            }
        } else if (character == 5) {
            switch (frameId) {
                case 0:
                    box[0] = 11;
                    box[1] = 12;
                    box[2] = 36;
                    box[3] = 52;
                    box[4] = 48;
                    box[5] = 23;
                    box[6] = 21;
                    box[7] = 40;
                    break;

                case 1:
                    box[0] = 3;
                    box[1] = 5;
                    box[2] = 36;
                    box[3] = 63;
                    box[4] = 37;
                    box[5] = 5;
                    box[6] = 32;
                    box[7] = 29;
                    break;

                case 2:
                    box[0] = 13;
                    box[1] = 5;
                    box[2] = 33;
                    box[3] = 60;
                    box[4] = 46;
                    box[5] = 1;
                    box[6] = 23;
                    box[7] = 48;
                    break;

                case 3:
                    box[0] = 19;
                    box[1] = 3;
                    box[2] = 29;
                    box[3] = 64;
                    break;

                case 4:
                    box[0] = 19;
                    box[1] = 3;
                    box[2] = 29;
                    box[3] = 64;
                    break;

                case 9:
                    box[0] = 15;
                    box[1] = 1;
                    box[2] = 42;
                    box[3] = 64;
                    break;

                case 10:
                    box[0] = 13;
                    box[1] = 9;
                    box[2] = 32;
                    box[3] = 60;
                    box[4] = 48;
                    box[5] = 24;
                    box[6] = 21;
                    box[7] = 40;
                    break;

                case 13:
                    box[0] = 18;
                    box[1] = 6;
                    box[2] = 35;
                    box[3] = 52;
                    break;

                case 14:
                    box[0] = 6;
                    box[1] = 8;
                    box[2] = 32;
                    box[3] = 48;
                    box[4] = 42;
                    box[5] = 7;
                    box[6] = 27;
                    box[7] = 62;
                    break;

                default:
                    box[0] = 16;
                    box[1] = 7;
                    box[2] = 34;
                    box[3] = 59;
                    box[4] = 0;
                    box[5] = 0;
                    box[6] = 0;
                    box[7] = 0;
                    break;
            }
        }
        // mirror the boxes when facing left
        if (side == 1) {
            // Mirroring puts the box as far from the frame's right edge as it was from the left.
            // For character 1 frame 0, the body at 16 with width 36 moves to 18, and the attack
            // box at 50 with width 19 moves to 1.
            box[0] = this.width - box[0] - box[2];
            // Only attack boxes with an x above 0 are mirrored, which is how an absent, all-zero
            // box is told apart.
            if (box[4] > 0) {
                box[4] = this.width - box[4] - box[6];
            }
        }
        return box;
    }

    /**
     * Maps a frame id to one of the seven strip images. Ids 0 to 2 go to image 0, ids 3, 4 and 8
     * to image 1, ids 5 and 6 to image 2, id 7 to image 3, ids 9 to 11 to image 4, id 12 to image
     * 5, and 13 and above to image 6. Frames 3 and 8 therefore share an image and, through
     * getFrameRow, the same row.
     */
    private static int getImageIndex(int frameId) {
        if (frameId <= 2) {
            return 0;
        }
        if (frameId <= 4) {
            return 1;
        }
        if (frameId <= 6) {
            return 2;
        }
        if (frameId <= 7) {
            return 3;
        }
        if (frameId <= 8) {
            return 1;
        }
        if (frameId <= 11) {
            return 4;
        }
        if (frameId <= 12) {
            return 5;
        }
        return 6;
    }

    /**
     * Row of the frame within its image, which draw multiplies by height. Ids 1, 4, 10 and 14 use
     * row 1, ids 2 and 11 use row 2, and the rest use row 0. For example, frame 10 is image 4 at
     * source y 70.
     */
    private static int getFrameRow(int frameId) {
        return frameId == 1 || frameId == 4 || frameId == 10 || frameId == 14 ? 1 : frameId == 2 || frameId == 11 ? 2 : 0;
    }

    private void updateBob() {
        // This is a 9-tick cycle, offset by character so the two fighters don't bob together.
        if ((Game.tick + character) % 9 == 0) {
            // Over the cycle the top strip is pushed down by 1, 2, 3, 2 and 1, then by 0 for four
            // ticks; the middle strip moves down 1 on the second to fifth ticks.
            topBobOffset = 1;
            middleBobOffset = 0;
        } else if ((Game.tick + character) % 9 == 1) {
            topBobOffset = 2;
            middleBobOffset = 1;
        } else if ((Game.tick + character) % 9 == 2) {
            topBobOffset = 3;
            middleBobOffset = 1;
        } else if ((Game.tick + character) % 9 == 3) {
            topBobOffset = 2;
            middleBobOffset = 1;
        } else if ((Game.tick + character) % 9 == 4) {
            topBobOffset = 1;
            middleBobOffset = 1;
        } else {
            topBobOffset = 0;
            middleBobOffset = 0;
        }
    }

    /**
     * Draws the body unless it is invisible, then the effects. Side 0 draws with transform 0 and
     * side 1 with transform 2, the mirror transform of drawRegion. The body is drawn at y - lift
     * except in the stance and knockdown paths.
     */
    public final void draw() {
        if (!super.invisible) {
            if (side == 0) {
                if (action != 4) {
                    if (clipState == 0) {
                        // The idle stance ignores the current frame and builds the body from three
                        // strips of frames[1]: bottom, then middle, then top, so each strip drawn
                        // later covers its overlap with the one below. For character 1 the table
                        // gives top rows 0 to 35, middle rows 35 to 46 and bottom rows 46 to 69.
                        if (action == 6) {
                            updateBob();
                            Game.graphics.drawRegion(frames[1], 0, partOffsets[4 + (character - 1) * 6], width, partOffsets[5 + (character - 1) * 6], 0, super.x, super.y + partOffsets[4 + (character - 1) * 6] - 1, Graphics.TOP | Graphics.LEFT);
                            Game.graphics.drawRegion(frames[1], 0, partOffsets[2 + (character - 1) * 6], width, partOffsets[3 + (character - 1) * 6], 0, super.x, super.y + middleBobOffset + partOffsets[2 + (character - 1) * 6] - 1, Graphics.TOP | Graphics.LEFT);
                            Game.graphics.drawRegion(frames[1], 0, partOffsets[0 + (character - 1) * 6], width, partOffsets[1 + (character - 1) * 6], 0, super.x, super.y + topBobOffset - 1, Graphics.TOP | Graphics.LEFT);
                        } else {
                            // Frame 7 draws only its top 46 rows. Frame 6 uses transform 6 instead
                            // of 0, and 7 instead of 2 for the other side, which are rotated
                            // forms.
                            Game.graphics.drawRegion(frames[getImageIndex(super.frame)], 0, getFrameRow(super.frame) * height, width, super.frame == 7 ? 46 : height, super.frame == 6 ? 6 : 0, super.x, super.y - lift, Graphics.TOP | Graphics.LEFT);
                        }
                    } else {
                        // The clip limits the draw to the top clipState thirds: with height 70,
                        // clipState 2 shows 46 rows and clipState 1 shows 23.
                        Game.graphics.setClip(super.x, super.y - lift, width, height * clipState / 3);
                        Game.graphics.drawRegion(frames[getImageIndex(super.frame)], 0, getFrameRow(super.frame) * height, width, height, 0, super.x, super.y - lift, Graphics.TOP | Graphics.LEFT);
                    }
                } else {
                    // Knockdown draws the top 46 rows of frames[3] 30 pixels lower, ignoring lift
                    // and the current frame.
                    Game.graphics.drawRegion(frames[3], 0, 0, width, 46, 0, super.x, super.y + 30, Graphics.TOP | Graphics.LEFT);
                }
            } else if (action != 4) {
                if (clipState == 0) {
                    if (action == 6) {
                        updateBob();
                        Game.graphics.drawRegion(frames[1], 0, partOffsets[4 + (character - 1) * 6], width, partOffsets[5 + (character - 1) * 6], 2, super.x, super.y + partOffsets[4 + (character - 1) * 6] - 1, Graphics.TOP | Graphics.LEFT);
                        Game.graphics.drawRegion(frames[1], 0, partOffsets[2 + (character - 1) * 6], width, partOffsets[3 + (character - 1) * 6], 2, super.x, super.y + middleBobOffset + partOffsets[2 + (character - 1) * 6] - 1, Graphics.TOP | Graphics.LEFT);
                        Game.graphics.drawRegion(frames[1], 0, partOffsets[0 + (character - 1) * 6], width, partOffsets[1 + (character - 1) * 6], 2, super.x, super.y + topBobOffset - 1, Graphics.TOP | Graphics.LEFT);
                    } else {
                        Game.graphics.drawRegion(frames[getImageIndex(super.frame)], 0, getFrameRow(super.frame) * height, width, super.frame == 7 ? 46 : height, super.frame == 6 ? 7 : 2, super.x, super.y - lift, Graphics.TOP | Graphics.LEFT);
                    }
                } else {
                    Game.graphics.setClip(super.x, super.y - lift, width, height * clipState / 3);
                    Game.graphics.drawRegion(frames[getImageIndex(super.frame)], 0, getFrameRow(super.frame) * height, width, height, 2, super.x, super.y - lift, Graphics.TOP | Graphics.LEFT);
                }
            } else {
                Game.graphics.drawRegion(frames[3], 0, 0, width, 46, 2, super.x, super.y + 30, Graphics.TOP | Graphics.LEFT);
            }
            // Restores the clip to the full 176 by 220 area, so the clip set for a wipe does not
            // cut later draws.
            Game.graphics.setClip(0, 0, 176, 220);
        }
        // Effects are drawn whether or not the body is hidden, so the character 5 scattered effect
        // shows while both fighters are invisible.
        if (effectState > 0) {
            if (effectCount == 0) {
                // Character 1 in action 7 draws only the top half of the image.
                Game.graphics.drawRegion(fireballImage, 0, 0, fireballImage.getWidth(), character != 1 || action != 7 ? fireballImage.getHeight() : fireballImage.getHeight() >> 1, side * 2, targetX, targetY, Graphics.TOP | Graphics.LEFT);
            } else if (effectCount > 0) {
                // While the effect is scattered, the transform comes from effectFrame instead of
                // from the side.
                Game.graphics.drawRegion(fireballImage, 0, 0, fireballImage.getWidth(), character != 1 || action != 7 ? fireballImage.getHeight() : fireballImage.getHeight() >> 1, effectFrame, targetX, targetY, Graphics.TOP | Graphics.LEFT);
            }
            // While character 1's projectiles spread, all six pairs are drawn and the showTarget
            // image is skipped.
            if (projectiles[0] > 0) {
                for (int i = 1; i < 13; i += 2) {
                    Game.graphics.drawRegion(fireballImage, 0, 0, fireballImage.getWidth(), fireballImage.getHeight(), side * 2, projectiles[i], projectiles[i + 1], Graphics.TOP | Graphics.LEFT);

                }

            } else if (showTarget) {
                // The second image uses transform 1 for side 0 and 3 for side 1.
                Game.graphics.drawRegion(fireballImage, 0, 0, fireballImage.getWidth(), fireballImage.getHeight(), 1 + side * 2, targetX, targetY, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Draws the hit spark at strikeX, strikeY during actions 3 and 11, except while thrown. The
     * clip is 37 by 38 and the sheet is shifted left by Game.tick % 3 times 37, so each tick shows
     * the next of three 37-pixel cells. Afterwards the clip on the passed Graphics is set to the
     * full area.
     */
    public final void drawStrike(Graphics g) {
        if ((action == 3 || action == 11) && !thrown) {
            g.setClip(strikeX, strikeY, 37, 38);
            g.drawImage(effectImage, strikeX - Game.tick % 3 * 37, strikeY, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, areaWidth, areaHeight);
        }
    }

    /**
     * Tests the given rectangle against the body box only, hitBox[0] to hitBox[3], relative to x
     * and y. Rectangles that only touch at an edge do not overlap. hitBox is set by update, so
     * update must have run at least once before this is called.
     */
    public final boolean overlaps(int boxX, int boxY, int boxWidth, int boxHeight) {
        return boxX < super.x + hitBox[0] + hitBox[2]
                && super.x + hitBox[0] < boxX + boxWidth
                && boxY < super.y + hitBox[1] + hitBox[3]
                && super.y + hitBox[1] < boxY + boxHeight;
    }
}
