/*
 * Animates the breaking of one board piece: a short in-place animation on its grid cell, then two
 * groups of fragments that fly apart sideways and fall under a steady pull until they leave the
 * screen. The inherited state field drives both update and paint: 0 is idle, 2 runs the in-place
 * phase counted by phaseCounter, and 1 moves the fragments, with update switching 2 to 1 and 1 to
 * 0. The effect starts from the public x, y and pieceType fields and setState(2), after which
 * update and paint carry it frame by frame. A PuzzleGame.timerState.stage of 2 or more selects a
 * different set of sprite rows in every drawing branch.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * state is inherited from GameObject and is the only value both update and paint switch on.
 */
public final class CellEffect extends GameObject {
    
    /** Горизонтальная скорость разлёта осколков. */
    private int velocityX = 5;
    /** Вертикальная скорость осколков (растёт на 8 каждый кадр). */
    private int velocityY = -20;
    /** Координаты правой группы осколков. */
    private int startX = 0, startY = 0;
    
    /**
     * Piece kind; its frames live in GameConfig.sprites[pieceType + 1], and 8 marks no piece,
     * which the state 1 paint skips because it draws pieces only for values below 8.
     */
    public byte pieceType = 8;
    /**
     * Selects the flash overlay drawn over the cell in state 1; copied from pieceType when state 2
     * ends, and set to 8 when frameIndex wraps, after which neither stage draws an overlay.
     */
    private byte effectType = 8;
    
    /**
     * Grid column and row; a cell's screen origin is (24 + x * 24, 55 + y * 24), so cells step by
     * 24 pixels and cell (2, 1) starts at (72, 79).
     */
    public int x = 0;
    public int y = 0;
    
    /**
     * Position of the left fragment group; in state 2 it is the cell origin, and in state 1 it
     * moves left by velocityX each update and is the only position tested against the screen
     * bounds.
     */
    public int currX = 0;
    public int currY = 0;
    /**
     * Overlay frame in state 1, counting 0 to 5 and then wrapping to 0.
     */
    private byte frameIndex = 0;
    
    /**
     * Counts state 2 updates; paint shows frames 0 to 5 for the first six values, holds frame 5
     * for 6 to 9, and for 10 to 12 shows the split pieces plus frame phaseCounter - 10 of sprite
     * 0.
     */
    private byte phaseCounter = 0;
    
    /** -1 — не задан. */
    public short lastSpriteId = -1;
    /** -1 — не задан. */
    public short spriteId = -1;
    
    /** Конструктор (сбрасывает эффект в начальное состояние). */
    public CellEffect() {
        // Leaves state 0, in which update and paint do nothing, with pieceType 8 marking no piece.
        x = 0;
        y = 0;
        phaseCounter = 0;
        currX = 0;
        currY = 0;
        startX = 0;
        startY = 0;
        pieceType = 8;
        effectType = 8;
        state = 0;
        velocityY = -20;
        frameIndex = 0;
        // spriteId is not reset here; it keeps its initial value of -1. velocityX also keeps its
        // initial value of 5 until the state changes from 2 to 1.
        lastSpriteId = -1;
    }
    
    /** Функция перерисовки состояния эффекта на экране. */
    public final void paint(Graphics g) {
        // Draws only in states 1 and 2; state 0 falls through the switch. The offset 12 used
        // throughout is half of the 24-pixel cell step.
        switch (this.state) {
        case 2: // 0x02
            // Stage 2 or higher reads rows 3 to 6 of the piece sheet where lower stages read rows
            // 0 to 2, so the two branches follow the same timeline.
            if (PuzzleGame.timerState.stage >= 2) {
                switch (phaseCounter) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                    // In this stage piece 0 takes its whole-piece frames from row 3 and every
                    // other piece from row 4; below stage 2 all pieces use row 0.
                    if (pieceType == 0) {
                        GameConfig.sprites[pieceType + 1].drawFrame(g, 
                                currX + 12, currY + 12, 
                                GameConfig.sprites[pieceType + 1].frames[3][phaseCounter], 
                                0);
                    } else {
                        GameConfig.sprites[pieceType + 1].drawFrame(g, 
                                currX + 12, currY + 12, 
                                GameConfig.sprites[pieceType + 1].frames[4][phaseCounter], 
                                0);
                    }
                    break;

                case 6:
                case 7:
                case 8:
                case 9:
                    if (pieceType == 0) {
                        GameConfig.sprites[pieceType + 1].drawFrame(g, 
                                currX + 12, currY + 12, 
                                GameConfig.sprites[pieceType + 1].frames[3][5], 
                                0);
                    } else {
                        GameConfig.sprites[pieceType + 1].drawFrame(g, 
                                currX + 12, currY + 12, 
                                GameConfig.sprites[pieceType + 1].frames[4][5], 
                                0);
                    }
                    break;

                case 10:
                case 11:
                case 12:
                    // Piece 0 breaks into eight small fragments sharing one frame; every other
                    // piece splits into a left half at +8 and a right half at +20 taken from two
                    // separate rows.
                    if (pieceType != 0) {
                        GameConfig.sprites[pieceType + 1].drawFrame(g, currX + 8, currY + 12, GameConfig.sprites[pieceType + 1].frames[5][0], 0);
                        GameConfig.sprites[pieceType + 1].drawFrame(g, currX + 20, currY + 12, GameConfig.sprites[pieceType + 1].frames[6][0], 0);
                    } else {
                        // The eight offsets are four on the left (x from -3 to 8) and four on the
                        // right (x from 15 to 24); in state 1 the left four move with currX/currY
                        // and the right four with startX/startY.
                        GameConfig.sprites[pieceType + 1].drawFrame(g, currX + 3, currY +  6, GameConfig.sprites[pieceType + 1].frames[4][0], 0);
                        GameConfig.sprites[pieceType + 1].drawFrame(g, currX + 5, currY + 13, GameConfig.sprites[pieceType + 1].frames[4][0], 0);
                        GameConfig.sprites[pieceType + 1].drawFrame(g, currX + 8, currY + 21, GameConfig.sprites[pieceType + 1].frames[4][0], 0);
                        GameConfig.sprites[pieceType + 1].drawFrame(g, currX + 15, currY + 21, GameConfig.sprites[pieceType + 1].frames[4][0], 0);
                        GameConfig.sprites[pieceType + 1].drawFrame(g, currX + 18, currY + 13, GameConfig.sprites[pieceType + 1].frames[4][0], 0);
                        GameConfig.sprites[pieceType + 1].drawFrame(g, currX + 21, currY +  6, GameConfig.sprites[pieceType + 1].frames[4][0], 0);
                        GameConfig.sprites[pieceType + 1].drawFrame(g, currX - 3, currY + 16, GameConfig.sprites[pieceType + 1].frames[4][0], 0);
                        GameConfig.sprites[pieceType + 1].drawFrame(g, currX + 24, currY + 16, GameConfig.sprites[pieceType + 1].frames[4][0], 0);
                    }
                    // The burst from sprite 0 uses one frame row, oriented per piece kind by a
                    // Sprite transform; pieceType 3, for example, draws frame phaseCounter - 10
                    // mirrored, and a pieceType outside 0 to 7 gets no burst.
                    if (pieceType == 0 || pieceType == 1 || pieceType == 4) {
                        GameConfig.sprites[0].drawFrame(g, currX + 12, currY + 12, GameConfig.sprites[0].frames[5][phaseCounter - 10], Sprite.TRANS_ROT270);
                        
                    } else if (pieceType == 2 || pieceType == 7) {
                        GameConfig.sprites[0].drawFrame(g, currX + 12, currY + 12, GameConfig.sprites[0].frames[5][phaseCounter - 10], Sprite.TRANS_NONE);
                        
                    } else if (pieceType == 3) {
                        GameConfig.sprites[0].drawFrame(g, currX + 12, currY + 12, GameConfig.sprites[0].frames[5][phaseCounter - 10], Sprite.TRANS_MIRROR);
                        
                    } else if (pieceType == 5 || pieceType == 6) {
                        GameConfig.sprites[0].drawFrame(g, currX + 12, currY + 12, GameConfig.sprites[0].frames[5][phaseCounter - 10], Sprite.TRANS_MIRROR_ROT90);
                    }
                    break;
                    
                default:
                    break;
                }
            } else {
                // Same timeline as the higher-stage branch, with row 0 for the whole piece, rows 1
                // and 2 for the halves and row 1 for the eight fragments of piece 0.
                switch (phaseCounter) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                    GameConfig.sprites[pieceType + 1].drawFrame(g, 
                            currX + 12, currY + 12, 
                            GameConfig.sprites[pieceType + 1].frames[0][phaseCounter], 
                            0);
                    break;

                case 6:
                case 7:
                case 8:
                case 9:
                    GameConfig.sprites[pieceType + 1].drawFrame(g, 
                            currX + 12, currY + 12, 
                            GameConfig.sprites[pieceType + 1].frames[0][5], 
                            0);
                    break;

                case 10:
                case 11:
                case 12:
                    if (pieceType != 0) {
                        GameConfig.sprites[pieceType + 1].drawFrame(g, currX + 8, currY + 12, GameConfig.sprites[pieceType + 1].frames[1][0], 0);
                        GameConfig.sprites[pieceType + 1].drawFrame(g, currX + 20, currY + 12, GameConfig.sprites[pieceType + 1].frames[2][0], 0);
                    } else {
                        GameConfig.sprites[pieceType + 1].drawFrame(g, currX + 3, currY +  6, GameConfig.sprites[pieceType + 1].frames[1][0], 0);
                        GameConfig.sprites[pieceType + 1].drawFrame(g, currX + 5, currY + 13, GameConfig.sprites[pieceType + 1].frames[1][0], 0);
                        GameConfig.sprites[pieceType + 1].drawFrame(g, currX + 8, currY + 21, GameConfig.sprites[pieceType + 1].frames[1][0], 0);
                        GameConfig.sprites[pieceType + 1].drawFrame(g, currX + 15, currY + 21, GameConfig.sprites[pieceType + 1].frames[1][0], 0);
                        GameConfig.sprites[pieceType + 1].drawFrame(g, currX + 18, currY + 13, GameConfig.sprites[pieceType + 1].frames[1][0], 0);
                        GameConfig.sprites[pieceType + 1].drawFrame(g, currX + 21, currY +  6, GameConfig.sprites[pieceType + 1].frames[1][0], 0);
                        GameConfig.sprites[pieceType + 1].drawFrame(g, currX - 3, currY + 16, GameConfig.sprites[pieceType + 1].frames[1][0], 0);
                        GameConfig.sprites[pieceType + 1].drawFrame(g, currX + 24, currY + 16, GameConfig.sprites[pieceType + 1].frames[1][0], 0);
                    }
                    // Burst orientation is chosen by the same pieceType grouping as in the
                    // higher-stage branch.
                    if (pieceType == 0 || pieceType == 1 || pieceType == 4) {
                        GameConfig.sprites[0].drawFrame(g, currX + 12, currY + 12, GameConfig.sprites[0].frames[5][phaseCounter - 10], Sprite.TRANS_ROT270);
                        
                    } else if (pieceType == 2 || pieceType == 7) {
                        GameConfig.sprites[0].drawFrame(g, currX + 12, currY + 12, GameConfig.sprites[0].frames[5][phaseCounter - 10], Sprite.TRANS_NONE);
                        
                    } else if (pieceType == 3) {
                        GameConfig.sprites[0].drawFrame(g, currX + 12, currY + 12, GameConfig.sprites[0].frames[5][phaseCounter - 10], Sprite.TRANS_MIRROR);
                        
                    } else if (pieceType == 5 || pieceType == 6) {
                        GameConfig.sprites[0].drawFrame(g, currX + 12, currY + 12, GameConfig.sprites[0].frames[5][phaseCounter - 10], Sprite.TRANS_MIRROR_ROT90);
                    }
                    break;
                    
                default:
                    break;
                }
            }
            
            break;
            
        case 1:
            if (PuzzleGame.timerState.stage >= 2) {
                // The left pieces follow currX/currY and the right pieces startX/startY, so the
                // groups drift apart horizontally while sharing one vertical motion; halves sit at
                // +10 and +18 here rather than the +8 and +20 used inside the cell.
                if (pieceType < 8) {
                    if (pieceType != 0) {
                        GameConfig.sprites[pieceType + 1].drawFrame(g, currX + 10, currY + 10, GameConfig.sprites[pieceType + 1].frames[5][0], 0);
                        GameConfig.sprites[pieceType + 1].drawFrame(g, startX + 18, startY + 18, GameConfig.sprites[pieceType + 1].frames[6][0], 0);
                    } else {
                        GameConfig.sprites[pieceType + 1].drawFrame(g, currX +  3, currY +  6, GameConfig.sprites[pieceType + 1].frames[4][0], 0);
                        GameConfig.sprites[pieceType + 1].drawFrame(g, currX +  5, currY + 13, GameConfig.sprites[pieceType + 1].frames[4][0], 0);
                        GameConfig.sprites[pieceType + 1].drawFrame(g, currX +  8, currY + 21, GameConfig.sprites[pieceType + 1].frames[4][0], 0);
                        GameConfig.sprites[pieceType + 1].drawFrame(g, startX + 15, startY + 21, GameConfig.sprites[pieceType + 1].frames[4][0], 0);
                        GameConfig.sprites[pieceType + 1].drawFrame(g, startX + 18, startY + 13, GameConfig.sprites[pieceType + 1].frames[4][0], 0);
                        GameConfig.sprites[pieceType + 1].drawFrame(g, startX + 21, startY +  6, GameConfig.sprites[pieceType + 1].frames[4][0], 0);
                        GameConfig.sprites[pieceType + 1].drawFrame(g, currX - 3, currY +  16, GameConfig.sprites[pieceType + 1].frames[4][0], 0);
                        GameConfig.sprites[pieceType + 1].drawFrame(g, startX + 24, startY + 16, GameConfig.sprites[pieceType + 1].frames[4][0], 0);
                    }
                }
                
                // The overlay is centred on the original cell from x and y, not on the moving
                // fragments, and in this stage runs through all six frames of row 6.
                if (frameIndex <= 5 && effectType != 8) {
                    GameConfig.sprites[10].drawFrame(g, 24 + (x * 24) + 12, 55 + (y * 24) + 12, GameConfig.sprites[10].frames[6][frameIndex], 0);
                }
            } else {
                if (pieceType < 8) {
                    if (pieceType != 0) {
                        GameConfig.sprites[pieceType + 1].drawFrame(g, currX + 10, currY + 10, GameConfig.sprites[pieceType + 1].frames[1][0], 0);
                        GameConfig.sprites[pieceType + 1].drawFrame(g, startX + 18, startY + 18, GameConfig.sprites[pieceType + 1].frames[2][0], 0);
                    } else {
                        GameConfig.sprites[pieceType + 1].drawFrame(g, currX +  3, currY +  6, GameConfig.sprites[pieceType + 1].frames[1][0], 0);
                        GameConfig.sprites[pieceType + 1].drawFrame(g, currX +  5, currY + 13, GameConfig.sprites[pieceType + 1].frames[1][0], 0);
                        GameConfig.sprites[pieceType + 1].drawFrame(g, currX +  8, currY + 21, GameConfig.sprites[pieceType + 1].frames[1][0], 0);
                        GameConfig.sprites[pieceType + 1].drawFrame(g, startX + 15, startY + 21, GameConfig.sprites[pieceType + 1].frames[1][0], 0);
                        GameConfig.sprites[pieceType + 1].drawFrame(g, startX + 18, startY + 13, GameConfig.sprites[pieceType + 1].frames[1][0], 0);
                        GameConfig.sprites[pieceType + 1].drawFrame(g, startX + 21, startY +  6, GameConfig.sprites[pieceType + 1].frames[1][0], 0);
                        GameConfig.sprites[pieceType + 1].drawFrame(g, currX - 3, currY +  16, GameConfig.sprites[pieceType + 1].frames[1][0], 0);
                        GameConfig.sprites[pieceType + 1].drawFrame(g, startX + 24, startY + 16, GameConfig.sprites[pieceType + 1].frames[1][0], 0);
                    }
                }
                
                // Below stage 2 only overlay frames 0 to 2 are drawn, from a row picked by
                // effectType; types 1, 2 and 6 share row 1, and 8 has no case so nothing is drawn.
                if (frameIndex <= 2) {
                    switch (effectType) {
                    case 7:
                        GameConfig.sprites[10].drawFrame(g, 24 + (x * 24) + 12, 55 + (y * 24) + 12, GameConfig.sprites[10].frames[0][frameIndex], 0);
                        break;
                        
                    case 1:
                    case 2:
                    case 6:
                        GameConfig.sprites[10].drawFrame(g, 24 + (x * 24) + 12, 55 + (y * 24) + 12, GameConfig.sprites[10].frames[1][frameIndex], 0);
                        break;
                        
                    case 4:
                        GameConfig.sprites[10].drawFrame(g, 24 + (x * 24) + 12, 55 + (y * 24) + 12, GameConfig.sprites[10].frames[2][frameIndex], 0);
                        break;
                        
                    case 0:
                        GameConfig.sprites[10].drawFrame(g, 24 + (x * 24) + 12, 55 + (y * 24) + 12, GameConfig.sprites[10].frames[3][frameIndex], 0);
                        break;
                        
                    case 5:
                        GameConfig.sprites[10].drawFrame(g, 24 + (x * 24) + 12, 55 + (y * 24) + 12, GameConfig.sprites[10].frames[4][frameIndex], 0);
                        break;
                        
                    case 3:
                        GameConfig.sprites[10].drawFrame(g, 24 + (x * 24) + 12, 55 + (y * 24) + 12, GameConfig.sprites[10].frames[5][frameIndex], 0);
                        break;
                    }
                }
            }
            break;
        }
    }
    
    /** Заглушка. */
    public static void noOp() {
        return;
    }
    
    /**
     * Only assigns the state; counters, positions and velocities keep their values, so whoever
     * switches state must set them, as update does after switching to 1.
     */
    public final void setState(final int state) {
        this.state = state;
    }
    

    /**
     * Advances the state machine by one frame; paint only reads the values left here.
     */
    public final void update() {
        switch (this.state) {
        case 2: // 0x02 (анимация появления эффекта)
            // Экранные координаты клетки
            currX = 24 + ((x) * 24);
            currY = 55 + ((y) * 24);
            
            // Updates raise phaseCounter from 0 to 12, so paint can see 0 through 12; the switch
            // to state 1 happens on the thirteenth update and leaves the counter at 0.
            if (phaseCounter >= 12) {
                // Анимация появления завершена, переходим к разлёту осколков
                phaseCounter = 0;
                
                final int tmpX = x;
                final int tmpY = y;
                final byte tmpType = pieceType;
                // Shared horizontal speed: the left group moves by -speed and the right by +speed,
                // so a speed of 10 spreads them 20 pixels further apart per update, and a speed of
                // 0 would make both fall straight down together.
                final int speed = ImageUtil.randomInRange(0, 30);
                setState(1);
                x = tmpX;
                y = tmpY;
                currX = 24 + tmpX * 24;
                currY = 55 + tmpY * 24;
                startX = 24 + tmpX * 24;
                startY = 55 + tmpY * 24;
                pieceType = tmpType;
                // effectType takes the piece kind so the overlay row follows the piece; pieceType
                // 4 below stage 2, for example, draws row 2 of sprite 10.
                effectType = tmpType;
                frameIndex = 0;
                velocityX = speed;
                // Each flight starts moving 20 pixels upward per update.
                velocityY = -20;
            } else {
                phaseCounter = (byte)(phaseCounter + 1);
            }
            break;
            
        case 1: // 0x01 (анимация движения эффекта по полю)
            // Both stage branches advance frameIndex the same way: 0, 1, ..., 5, then back to 0
            // with effectType set to 8, which ends the overlay after one pass.
            if (PuzzleGame.timerState.stage >= 2) {
                if (frameIndex >= 5) {
                    frameIndex = 0;
                    effectType = 8;
                } else {
                    frameIndex = (byte)(frameIndex + 1);
                }
            } else {
                if (frameIndex >= 5) {
                    frameIndex = 0;
                    effectType = 8;
                } else {
                    frameIndex = (byte)(frameIndex + 1);
                }
            }
            
            // Only the left group is tested, and only against the left, right and bottom edges;
            // the test runs before the move, so the effect resets one update after crossing. From
            // cell x = 0 with speed 10, currX goes 24, 14, 4, -6, -16 and the next update resets.
            if (currX < -10 || currX > 250 || currY > 330) {
                // Эффект улетел за пределы экрана, возвращаемся в начальное состояние
                setState(0);
                // Returns to the idle values except effectType, frameIndex and the velocities,
                // which the next switch from state 2 to 1 rewrites.
                x = 0;
                y = 0;
                currX = 0;
                currY = 0;
                startX = 0;
                startY = 0;
                pieceType = 8;
            } else {
                // Продолжаем анимацию движения
                currX -= velocityX;
                currY += velocityY;
                startX += velocityX;
                startY += velocityY;
                // velocityY grows by 8 after each move, so from row 2 currY goes 103, 83, 71, 67,
                // 71, 83: the fragments rise 36 pixels over three updates and then fall faster
                // each frame.
                velocityY += 8;
            }
            break;
            
        default:
            // Начальное состояние или другие состояния - ничего не делаем
            break;
        }
    }
}
