/*
 * Holds the game's shared images, strings and wrapped text lines as static fields, and fills them
 * through loader methods that other code calls before drawing. Several image loaders fetch frames
 * through ImageUtil only while their field is still null, so repeated calls reuse what is loaded.
 * The UI images come from eleven packed files, and loadUiPackage1 must run first because it
 * allocates the 111-slot array the other ten write into. selectBackground picks a background set
 * from GameMenu state and, in mode 1, builds the shadow images that the two dark-grid painters
 * tile around the cell at PuzzleGame.cursor. Text loaders turn long strings into line arrays with
 * GameMenu.wrapText at width 200 or 180.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏资源管理类
 * 负责加载、存储和提供游戏所需的图片和文本资源
 */
public final class GameResources {
   // 规则说明文本，定义了游戏的规则和玩法
   public static String[] ruleTexts = {"找到十字线上没有阻挡的相同物块，点击交叉点可消除。",
         "消除的一组物块不一定是2个，相同的物体只要存在相同十字交叉上一组最多可以是4个。",
         "只要在相同交叉上，不同的两组物体也可一起消除。",
         "游戏中消除的一组物块不会马上消失，在此状态下还可以与其他相同物块消除，形成重叠消除的玩法。",
         "消除物块的同时，画面右上方会出现连击数和3、2、1的连击倒计时，在倒计时内再次消除正确连击数会累加。",
         "十正确连击时会在画面右上方表示，同时画面出现炫目特效，此时分数*2倍。",
         "二十正确连击时进入幻影模式，此时分数*4倍。",
         "就会一同消失。\n这样做获取的分数会多一些。",
         "那么“１点”方块如何才能消灭呢？",
         "在任何方块消失的过程中，用“１点”方块去接触它们，全场的“１点”，都会被消灭。",
         "在消灭方块的时候，会使多个原本不相邻的同点方块互相接触，这样会形成“连锁”。",
         "造成一连串“连锁”形成的连续消除，会使分数大量增加。",
         "关卡是有时间限制的，左侧的“时间槽”耗尽，游戏失败。在有限的时间里，达到关卡对分数的指标，最有效率的方法就是制造“连锁”。注意，如果将方块堆满，也会失败。"}; 
   
   // 暂停菜单项文本
   public static String[] pauseMenuItems = {"继续游戏", "重新开始", "游戏设置", "游戏帮助", "回主菜单"}; 
   
   // 演示模式名称
   public static String[] demoNames = {"游戏玩法演示", "重叠消除玩法演示", "正确连击玩法演示"}; 
   
   // 主菜单项文本
   public static String[] mainMenuItems = {"开始游戏", "游戏圈圈", "精品推荐", "更多游戏", "教学模式", "游戏设置", "游戏帮助", "关    于",
         "退出游戏"}; 
   
   // 游戏相关图片资源数组
   public static Image[] txImages; // 特效
   /**
    * Replaced on every selectBackground call with the frames of the chosen "bg" set.
    */
   public static Image[] backgroundImages; // 背景图
   public static Image[] boomImages; // 炸弹
   public static Image[] menuImages; // 菜单
   public static Image[] disappearImages; // 消失动画
   public static Image[] mainMenuImages; // 主菜单
   public static Image[] coverImages; // 封面
   public static Image[] awordImages; // 文字
   public static Image k1Image;
   public static Image maoImage;
   /**
    * Built only by selectBackground when GameMenu.selectedMode is 1, and only once; both dark-grid
    * painters tile it, so they depend on that call having happened.
    */
   private static Image shadowTile; // 阴影地砖
   private static Image shadowStrip; // 阴影长条
   /**
    * Filled by loadMiscImages; index 0 gives the corner pieces for paintDarkGridOne and index 1
    * those for paintDarkGridTwo, so the set needs at least two frames.
    */
   private static Image[] darkImages; // 黑暗遮罩
   /**
    * Sized to 111 by loadUiPackage1 and filled ten slots per package, with the last package
    * covering slots 100 to 110; paintBoardMask reads slot 66, which loadUiPackage7 fills.
    */
   public static Image[] uiImages; // UI 界面
   public static Image[] loadImages; // 加载界面图片
   public static Image longImage;
   public static Image[] sbImages;

   /**
    * Appended to "bg" to form the frame key, so 5 loads "bg5".
    */
   public static short backgroundIndex = 0; // 背景索引

   /**
    * 加载 sb 图片
    */
   public static void loadSbImages() {
      if (sbImages == null) {
         sbImages = ImageUtil.loadFrames4("sb");
      }
   }

   /**
    * 加载加载界面图片
    */
   public static void loadLoadImages() {
       // Unlike the null-guarded loaders, this reloads on every call and replaces any earlier
       // array.
       loadImages = ImageUtil.loadFrames3("load");
   }
   
   /**
    * 加载 k1 与 dark 图片
    */
   public static void loadMiscImages() {
      // k1 and dark are guarded separately, so a call made after only one of them was set still
      // loads the other.
      if (k1Image == null) {
         k1Image = ImageUtil.loadFirstFrame("k1");
      }
      // 加载 dark
      if (darkImages == null) {
         darkImages = ImageUtil.loadFramesFromZero("dark");
      }
   }

   /**
    * 加载消失动画图片
    */
   public static void loadDisappearImages() {
      if (disappearImages == null) {
         // disappearKey is a static field declared further down; static initialisers run before
         // any method call, so it is already set here.
         disappearImages = ImageUtil.loadFrames10(disappearKey);
      }
   }

   /**
    * 加载特效与爆炸图片
    */
   public static void loadEffectImages() {
      // 加载特效图片
      if (txImages == null) {
         txImages = ImageUtil.loadFrames6Skipping("tx");
      }
      // 加载爆炸图片
      if (boomImages == null) {
         boomImages = ImageUtil.loadFrames8("boom");
      }
   }

   /**
    * 初始化 UI 图片数组并加载 ui1 包
    */
   public static void loadUiPackage1() {
      // Allocating here discards anything the other package loaders already stored, so this must
      // run before them and not again afterwards; they index into this array without creating it.
      uiImages = new Image[111]; // 初始化 UI 图片数组
      for (int i = 0; i < 10; i++) {
         String imageName = i + ".png";
         // Entry names are the slot index plus ".png", so slot 3 comes from "3.png" inside
         // /ui1.pkg.
         Image packageImage = ImageUtil.loadPackedImage("/ui1.pkg", imageName); // 从指定包加载图片
         int imageWidth = packageImage.getWidth(); // 获取图片宽度
         int imageHeight = packageImage.getHeight(); // 获取图片高度
         // The crop spans the whole image, from 0,0 to its own width and height.
         uiImages[i] = ImageUtil.cropImage(packageImage, 0, 0, imageWidth, imageHeight); // 裁剪图片
      }
   }

   /**
    * Fills slots 10 to 19 from /ui2.pkg; like each later package loader it needs uiImages already
    * allocated by loadUiPackage1.
    */
   public static void loadUiPackage2() {
      for (int i = 10; i < 20; i++) {
         String fileName = i + ".png";
         Image packedImage = ImageUtil.loadPackedImage("/ui2.pkg", fileName);
         int imgWidth = packedImage.getWidth();
         int imgHeight = packedImage.getHeight();
         uiImages[i] = ImageUtil.cropImage(packedImage, 0, 0, imgWidth, imgHeight);
      }
   }

   public static void loadUiPackage3() {
      for (int i = 20; i < 30; i++) {
         String fileName = i + ".png";
         Image packedImage = ImageUtil.loadPackedImage("/ui3.pkg", fileName);
         int imgWidth = packedImage.getWidth();
         int imgHeight = packedImage.getHeight();
         uiImages[i] = ImageUtil.cropImage(packedImage, 0, 0, imgWidth, imgHeight);
      }
   }

   public static void loadUiPackage4() {
      for (int i = 30; i < 40; i++) {
         String fileName = i + ".png";
         Image packedImage = ImageUtil.loadPackedImage("/ui4.pkg", fileName);
         int imgWidth = packedImage.getWidth();
         int imgHeight = packedImage.getHeight();
         uiImages[i] = ImageUtil.cropImage(packedImage, 0, 0, imgWidth, imgHeight);
      }
   }

   public static void loadUiPackage5() {
      for (int i = 40; i < 50; i++) {
         String fileName = i + ".png";
         Image packedImage = ImageUtil.loadPackedImage("/ui5.pkg", fileName);
         int imgWidth = packedImage.getWidth();
         int imgHeight = packedImage.getHeight();
         uiImages[i] = ImageUtil.cropImage(packedImage, 0, 0, imgWidth, imgHeight);
      }
   }

   public static void loadUiPackage6() {
      for (int i = 50; i < 60; i++) {
         String fileName = i + ".png";
         Image packedImage = ImageUtil.loadPackedImage("/ui6.pkg", fileName);
         int imgWidth = packedImage.getWidth();
         int imgHeight = packedImage.getHeight();
         uiImages[i] = ImageUtil.cropImage(packedImage, 0, 0, imgWidth, imgHeight);
      }
   }

   public static void loadUiPackage7() {
      for (int i = 60; i < 70; i++) {
         String fileName = i + ".png";
         Image packedImage = ImageUtil.loadPackedImage("/ui7.pkg", fileName);
         int imgWidth = packedImage.getWidth();
         int imgHeight = packedImage.getHeight();
         uiImages[i] = ImageUtil.cropImage(packedImage, 0, 0, imgWidth, imgHeight);
      }
   }

   public static void loadUiPackage8() {
      for (int i = 70; i < 80; i++) {
         String fileName = i + ".png";
         Image packedImage = ImageUtil.loadPackedImage("/ui8.pkg", fileName);
         int imgWidth = packedImage.getWidth();
         int imgHeight = packedImage.getHeight();
         uiImages[i] = ImageUtil.cropImage(packedImage, 0, 0, imgWidth, imgHeight);
      }
   }

   public static void loadUiPackage9() {
      for (int i = 80; i < 90; i++) {
         String fileName = i + ".png";
         Image packedImage = ImageUtil.loadPackedImage("/ui9.pkg", fileName);
         int imgWidth = packedImage.getWidth();
         int imgHeight = packedImage.getHeight();
         uiImages[i] = ImageUtil.cropImage(packedImage, 0, 0, imgWidth, imgHeight);
      }
   }

   public static void loadUiPackage10() {
      for (int i = 90; i < 100; i++) {
         String fileName = i + ".png";

         Image packedImage = ImageUtil.loadPackedImage("/ui10.pkg", fileName);
         int imgWidth = packedImage.getWidth();
         int imgHeight = packedImage.getHeight();
         uiImages[i] = ImageUtil.cropImage(packedImage, 0, 0, imgWidth, imgHeight);
      }
   }

   /**
    * The last package holds eleven entries, 100.png to 110.png, reaching the array's final slot
    * 110.
    */
   public static void loadUiPackage11() {
      for (int i = 100; i < 111; i++) {
         String fileName = i + ".png";
         Image packedImage = ImageUtil.loadPackedImage("/ui11.pkg", fileName);
         int imgWidth = packedImage.getWidth();
         int imgHeight = packedImage.getHeight();
         uiImages[i] = ImageUtil.cropImage(packedImage, 0, 0, imgWidth, imgHeight);
      }
   }

   /**
    * 加载主菜单图片
    */
   public static void loadMenuImages() {
      if (menuImages == null) {
         menuImages = ImageUtil.loadFrames15("menu");
      }
      if (maoImage == null) {
         maoImage = ImageUtil.loadFirstFrame("mao");
      }
   }

   public static void selectBackground() {
      // GameMenu.setIndex 1 forces set 5, 2 forces set 1, and any other value takes
      // ImageUtil.randomInRange(1, 5).
      if (GameMenu.setIndex == 1) {
         backgroundIndex = 5;
      }
      else if (GameMenu.setIndex == 2) {
         backgroundIndex = 1;
      } else {
         backgroundIndex = (short) ImageUtil.randomInRange(1, 5); // 随机选择背景索引
      }
      backgroundImages = ImageUtil.loadFrames11Or10Or12("bg" + backgroundIndex); // 加载背景图片
      // The shadow images are made on the first call while selectedMode is 1; in other modes they
      // stay null, so the dark-grid painters should only run after such a call.
      if (shadowTile == null && GameMenu.selectedMode == 1) {
         createShadowTile(); // 创建阴影地砖
         createShadowStrip(); // 创建阴影长条
      }
   }

   /**
    * 加载封面
    */
   public static void loadCoverImages() {
      // 加载封面图片
      coverImages = ImageUtil.loadFramesTwo("cover");
   }

   /**
    * 清空封面
    */
   public static void clearCoverImages() {
      // Dropping the reference lets the cover frames be reclaimed once nothing else holds them;
      // loadCoverImages loads them again.
      coverImages = null; // 清空封面图片
   }

   /**
    * 创造黑色地砖 20*20
    */
   private static void createShadowTile() {
      // 400 pixels for a 20 by 20 image; a new int array starts at zero.
      int[] imageData = new int[20 * 20]; // 创建图像数据数组
      for (int i = 0; i < imageData.length; i++) {
         imageData[i] &= 0; // 清除颜色
         // With processAlpha true, createRGBImage reads each int as ARGB, so only the alpha byte
         // is set and each pixel is black with partial transparency.
         imageData[i] |= 0xe9000000; // 设置透明度
      }
      shadowTile = Image.createRGBImage(imageData, 20, 20, true); // 创建阴影地砖
   }

   /**
    * 创造黑色长条 16*80
    */
   private static void createShadowStrip() {
      // The 16 by 80 strip closes the 16-pixel gap left after four 20-pixel tiles in each row
      // below and above the window in paintDarkGridOne.
      int[] imageData = new int[16 * 80]; // 创建图像数据数组
      for (int i = 0; i < imageData.length; i++) {
         imageData[i] &= 0; // 清除颜色
         imageData[i] |= 0xe9000000; // 设置透明度
      }
      shadowStrip = Image.createRGBImage(imageData, 16, 80, true); // 创建阴影长条
   }

   /**
    * 加载 mainmenu 图片
    */
   public static void loadMainMenuImages() {
      mainMenuImages = ImageUtil.loadFrames2("mainmenu");
   }

   /**
    * 加载 aword
    */
   public static void loadAwordImages() {
      awordImages = ImageUtil.loadFrames28("aword");
   }

   /**
    * 遮挡其他图块
    * @param graphics 图形绘制对象
    */
   public static void paintBoardMask(Graphics graphics) {
      int offsetX = 24;
      int offsetY = 50;
      int cellSize = 24;

      // For cellX 2 and cellY 3 this gives shiftX 24 + 48 + 12 = 84 and shiftY 50 + 72 = 122.
      int shiftX = offsetX + PuzzleGame.cursor.cellX * cellSize + cellSize / 2;
      int shiftY = offsetY + PuzzleGame.cursor.cellY * cellSize;

      // The frame is drawn before the black fills, which then cover only what lies around the
      // window.
      ImageUtil.drawRegionPart(graphics, uiImages[66], 0, 0, uiImages[66].getWidth(), uiImages[66].getHeight(), 0, shiftX, shiftY, Graphics.HCENTER | Graphics.VCENTER);
      graphics.setColor(0); // 设置绘制颜色为黑色
      // With cellX 2 the left fill covers x 0 to 50 and the right fill starts at 70 + 48 = 118
      // with width 169 - 48 = 121; the right fill ends at 239 for any cellX.
      graphics.fillRect(0, 0, PuzzleGame.cursor.cellX * cellSize + 2, 320);
      graphics.fillRect(offsetX + 46 + PuzzleGame.cursor.cellX * cellSize, 0, 169 - PuzzleGame.cursor.cellX * cellSize, 320);
      // Top and bottom fills close the column between them; for cellY 3 the top fill is 82 tall
      // and the bottom one starts at 167, leaving a window 68 wide and 85 tall.
      graphics.fillRect(PuzzleGame.cursor.cellX * cellSize + 2, 0, 69, 10 + PuzzleGame.cursor.cellY * cellSize);
      graphics.fillRect(PuzzleGame.cursor.cellX * cellSize + 2, PuzzleGame.cursor.cellY * cellSize + 95, 69, 320 - (95 + PuzzleGame.cursor.cellY * cellSize));
   }

   /**
    * 遮挡其他图块
    * @param graphics 图形绘制对象
    */
   public static void paintDarkGridOne(Graphics graphics) {
      int offsetX = 24;
      int offsetY = 50;
      int cellSize = 24;

      int shiftX = offsetX + PuzzleGame.cursor.cellX * cellSize + cellSize / 2;
      // Unlike paintBoardMask, the centre adds 10 and half a cell vertically, so cellX 2 and cellY
      // 3 give the point (84, 144).
      int shiftY = offsetY + 10 + PuzzleGame.cursor.cellY * cellSize + cellSize / 2;

      // 以四种变换绘制光圈的四个角
      ImageUtil.drawRegionPart(graphics, darkImages[0], 0, 0, darkImages[0].getWidth(), darkImages[0].getHeight(), 0, shiftX, shiftY, Graphics.BOTTOM | Graphics.RIGHT);
      // Each transform code (0, 2, 1, 3) is paired with an anchor that places the same corner
      // frame in a different quadrant around the centre.
      ImageUtil.drawRegionPart(graphics, darkImages[0], 0, 0, darkImages[0].getWidth(), darkImages[0].getHeight(), 2, shiftX, shiftY, Graphics.BOTTOM | Graphics.LEFT);
      ImageUtil.drawRegionPart(graphics, darkImages[0], 0, 0, darkImages[0].getWidth(), darkImages[0].getHeight(), 1, shiftX, shiftY, Graphics.TOP | Graphics.RIGHT);
      ImageUtil.drawRegionPart(graphics, darkImages[0], 0, 0, darkImages[0].getWidth(), darkImages[0].getHeight(), 3, shiftX, shiftY, Graphics.TOP | Graphics.LEFT);

      // Tiles all columns right of shiftX + 48; the left loop starts at shiftX - 68 so its first
      // tile ends at shiftX - 48, leaving a 96-pixel clear band, x 36 to 132 for the example
      // centre.
      for (int i = shiftX + 12 * 4; i < 240; i += 20) {
         for (int j = 0; j < 320; j += 20) {
            graphics.drawImage(shadowTile, i, j, Graphics.TOP | Graphics.LEFT);
         }
      }

      for (int i = shiftX - (12 * 4 + 20); i > -20; i -= 20) {
         for (int j = 0; j < 320; j += 20) {
            graphics.drawImage(shadowTile, i, j, Graphics.TOP | Graphics.LEFT);
         }
      }

      // Below the window, four tiles per row cover shiftX - 48 to shiftX + 32, and the strip drawn
      // next covers the remaining 16 pixels up to shiftX + 48.
      for (int i = shiftY + 12 * 4; i < 320; i += 20) {
         for (int j = shiftX - 12 * 4; j < shiftX + 12 * 4 - 20; j += 20) {
            graphics.drawImage(shadowTile, j, i, Graphics.TOP | Graphics.LEFT);
         }
      }

      // Strips are 80 tall, so they step by 80 while tiles step by 20.
      for (int i = shiftY + 12 * 4; i < 320; i += 80) {
         graphics.drawImage(shadowStrip, shiftX + 32, i, Graphics.TOP | Graphics.LEFT);
      }

      // Upper tiles start at shiftY - 68 so they end at shiftY - 48; with centre y 144 the clear
      // square spans y 96 to 192.
      for (int i = shiftY - (12 * 4 + 20); i > -20; i -= 20) {
         for (int j = shiftX - 12 * 4; j < shiftX + 12 * 4 - 20; j += 20) {
            graphics.drawImage(shadowTile, j, i, Graphics.TOP | Graphics.LEFT);
         }
      }

      // The first upper strip starts 80 above shiftY - 48 so it ends there, and the loop runs
      // while i > -80 so a strip only partly on screen at the top is still drawn.
      for (int i = shiftY - (12 * 4 + 80); i > -20 - 60; i -= 80) {
         graphics.drawImage(shadowStrip, shiftX + 32, i, Graphics.TOP | Graphics.LEFT);
      }
   }

   /**
    * 遮挡其他图块
    * @param graphics 图形绘制对象
    */
   public static void paintDarkGridTwo(Graphics graphics) {
      int offsetX = 24;
      int offsetY = 50;
      int cellSize = 24;

      // Same centre as paintDarkGridOne, but the corners come from darkImages[1] and the clear
      // square is 200 pixels wide instead of 96.
      int shiftX = offsetX + PuzzleGame.cursor.cellX * cellSize + cellSize / 2;
      int shiftY = offsetY + 10 + PuzzleGame.cursor.cellY * cellSize + cellSize / 2;

      // 以四种变换绘制光圈的四个角
      ImageUtil.drawRegionPart(graphics, darkImages[1], 0, 0, darkImages[1].getWidth(), darkImages[1].getHeight(), 0, shiftX, shiftY, Graphics.BOTTOM | Graphics.RIGHT);
      ImageUtil.drawRegionPart(graphics, darkImages[1], 0, 0, darkImages[1].getWidth(), darkImages[1].getHeight(), 2, shiftX, shiftY, Graphics.BOTTOM | Graphics.LEFT);
      ImageUtil.drawRegionPart(graphics, darkImages[1], 0, 0, darkImages[1].getWidth(), darkImages[1].getHeight(), 1, shiftX, shiftY, Graphics.TOP | Graphics.RIGHT);
      ImageUtil.drawRegionPart(graphics, darkImages[1], 0, 0, darkImages[1].getWidth(), darkImages[1].getHeight(), 3, shiftX, shiftY, Graphics.TOP | Graphics.LEFT);

      // Side tiles span only rows shiftY - 100 to shiftY + 100; the left loop starts at shiftX -
      // 120 so its first tile ends at shiftX - 100, and since 200 is a multiple of 20 no strip is
      // needed.
      for (int i = shiftX + 100; i < 240; i += 20) {
         for (int j = shiftY - 100; j < shiftY + 100; j += 20) {
            graphics.drawImage(shadowTile, i, j, Graphics.TOP | Graphics.LEFT);
         }
      }

      for (int i = shiftX - 120; i > -20; i -= 20) {
         for (int j = shiftY - 100; j < shiftY + 100; j += 20) {
            graphics.drawImage(shadowTile, i, j, Graphics.TOP | Graphics.LEFT);
         }
      }

      // Full-width rows above and below close the square; the upper loop likewise starts at shiftY
      // - 120 to end at shiftY - 100.
      for (int i = shiftY + 100; i < 320; i += 20) {
         for (int j = 0; j < 240; j += 20) {
            graphics.drawImage(shadowTile, j, i, Graphics.TOP | Graphics.LEFT);
         }
      }

      for (int i = shiftY - 120; i > -20; i -= 20) {
         for (int j = 0; j < 240; j += 20) {
            graphics.drawImage(shadowTile, j, i, Graphics.TOP | Graphics.LEFT);
         }
      }
   }

   // 资源关键字与说明文本
   private static String disappearKey = "dispear1"; // 消失动画关键字
   private static String introText = 
         "  简单有趣的消除游戏，玩家只需找到十字线上没有阻挡的相同物体，之后在空白处点击即可。此游戏轻松上手，随时游戏，同时各种关卡也十分具有挑战性，内容丰富，适合喜欢精致游戏的玩家。\n本游戏具有互动功能，使用互动功能将会产生流量，流量资费按中国移动流量资费标准收取。";
   private static String descriptionText = 
         "  一款益智类漂亮的水果方块游戏玩法简单，变化丰富。游戏中主人公需找到十字线上没有阻挡的相同搞怪水果，点击其交叉点即可消除一组，一组数量最多4个，但游戏支持多线连击。正确连续消除一定数量分数会成倍累加，当点错时则回到原始状态1.沙漏会增加倒计时的时间，这样可以赢得更多的分数达成过关条件或是累计获得成就（沙漏使用后持续60秒会进入恢复阶段，每秒回复1，共需80秒。正确连击10次沙漏回复+5，使用减1000分）；\n2.油灯只能在黑暗状态下使用，使用后视野变大（油灯使用后持续15秒会进入恢复阶段，每秒回复1，共需30秒；正确连击10次灯笼+5每次消除减200分）；\n3.炸弹可以销毁以其为中心周围的8个物块，对于一些不太容易消除的物块可以使用此方法（炸弹使用后会进入恢复阶段，每秒回复1，共需20秒；正确连击10次炸弹+5每次减1000分）；\n4.故事模式是各种模式的综合，游戏中会收集到各种道具和成就。\n5.聪明模式下方会有步数统计，在规定的步数下才能顺利过关，同时走错或失误也会算在内的。\n6.重生模式是刷分的好场所，觉得无趣时也可尽情挑战。\n7.生存模式在右上角会有3颗心，作为主角的血量，可以有3次失败的机会。\n8.成就菜单除了可以观看获得方法外，还可查看游戏总时间和总分数。";
   private static String controlsText = "属性菜单：\n左软键  确认\n右软键  返回\n数字键5或五向操纵杆键的确认键  确认/选择\n方向键左（或数字键4）  向左移动\n方向键右（或数字键6）  向右移动\n方向键上（或数字键2）  向上移动\n方向键下（或数字键8）  向下移动\n\n游戏界面：\n左软键  中断菜单\n右软键  调出成就和总分数菜单/返回\n数字键1  重新开始确认\n方向键上（或数字键2）  游标向上移动\n方向键下（或数字键8）  游标向下移动\n方向键左（或数字键4）  游标向左移动\n方向键右（或数字键6）  游标向右移动\n数字键5或五向操纵杆键的确认键  点击选中\n*键  沙漏道具\n0键  灯笼道具\n#键  炸弹道具";
   private static String aboutText = "       我剑流-水果十字杀\n           1.0.0\n星河网-晨光工作室版权所有，中国地区独家发行\n晨光工作室是星河网旗下知名手机游戏开发商\n星河网(美国纳斯达克:EXMP)，中国领先的无线互联网公司和互联网游戏公司，致力于为中国手机用户提供多元化的无线娱乐服务。";

   // 文本行数组
   public static String[] introLines;
   public static String[] descriptionLines;
   public static String[] controlsLines;
   public static String[] aboutLines;
   public static String[] storyLines;
   public static String[] endingLines;

   /**
    * The intro, description, controls and about texts wrap at 200. The story, level, award,
    * new-record and network prompt texts use 180.
    */
   private static int textWidth = 200; // 文本宽度
   /**
    * Passed as the style argument by loadTexts, loadLevelTexts and the record and network loaders;
    * the story and ending loaders pass 1 directly.
    */
   private static int textStyle = 1; // 文本样式

   /**
    * Sizes match the loop counts in loadLevelTexts: four mode entries and twenty for each of the
    * others.
    */
   public static String[][] modeLines = new String[4][]; // 模式行数组
   public static String[][] levelLines = new String[20][]; // 关卡行数组
   public static String[][] levelHintLines = new String[20][]; // 关卡提示行数组
   public static String[][] awardLines = new String[20][]; // 成就行数组
   public static String[] newRecordLines; // 新纪录行数组
   public static String[] networkPromptLines;

   /**
    * 加载文本
    */
   public static void loadTexts() {
      // 加载介绍
      introLines = GameMenu.wrapText(introText, textWidth, textStyle, GameConfig.charWidth, GameConfig.fontHeight);

      // 加载游戏说明
      descriptionLines = GameMenu.wrapText(descriptionText, textWidth, textStyle, GameConfig.charWidth, GameConfig.fontHeight);

      // 加载控制信息
      controlsLines = GameMenu.wrapText(controlsText, textWidth, textStyle, GameConfig.charWidth, GameConfig.fontHeight);

      // 加载关于
      String[] aboutTextLines = GameMenu.wrapText(aboutText, textWidth, textStyle, GameConfig.charWidth, GameConfig.fontHeight);
      // Four slots past the wrapped lines are reserved for fixed contact lines.
      aboutLines = new String[aboutTextLines.length + 4];
      for (int i = 0; i < aboutTextLines.length; i++) {
         aboutLines[i] = aboutTextLines[i];
      }

      // 加载联系方式
      aboutLines[aboutLines.length - 1] = "service@studio.example";
      // The contact slots are written from the last index backwards; with six wrapped lines the
      // array has ten entries and these lines occupy indices 6 to 9.
      aboutLines[aboutLines.length - 2] = "010-00000000";
      aboutLines[aboutLines.length - 3] = "客服电话：";
      aboutLines[aboutLines.length - 4] = "www.studio.example";

      introLines[0].length();
   }

   /**
    * 加载故事文本
    */
   public static void loadStoryText() {
      // Wrapped at 180 with style 1 given directly instead of through textWidth and textStyle.
      storyLines = GameMenu.wrapText("很久很久以前，有一个剑客旅行中迷了路，无可奈何之际误入了一个叫做“开心水果村”的地方。这里的土地上长满了各种大水果，剑客甚喜便顺势切开了一个西瓜享用。谁知这时西瓜竟然自爆了，剑客这才发现原来这里的水果都是妖怪的幻化，于是他决定斩妖除魔与之大战300回合，维护世界和平……", 
            180,
            1,
            GameConfig.charWidth,
            GameConfig.fontHeight);

      storyLines[0].length();
   }

   /**
    * 加载结局文本
    */
   public static void loadEndingText() {
      endingLines = GameMenu.wrapText("剑客最终成功的击破了“水果们”制造的各种陷阱，但同时他由于肚子饿也昏了过去。最终水果们救了他，他们决定改过自心重新做怪，剑客告别了这里并将这个故事传承了下去，但此后再没有人找到过这里，它所在成了一个永久的谜..", 
            180, 
            1,
            GameConfig.charWidth,
            GameConfig.fontHeight);

      endingLines[0].length();
   }

   /**
    * 加载关卡文本
    */
   public static void loadLevelTexts() {
      // Level.modeTexts needs at least four entries, and Level.levelTexts and Level.levelHintTexts
      // at least twenty, matching the arrays filled here.
      for (int i = 0; i < 4; i++) {
         modeLines[i] = GameMenu.wrapText(Level.modeTexts[i], 180, textStyle, GameConfig.charWidth, GameConfig.fontHeight);
      }
      for (int i = 0; i < 20; i++) {
         levelLines[i] = GameMenu.wrapText(Level.levelTexts[i], 180, textStyle, GameConfig.charWidth, GameConfig.fontHeight);
         levelHintLines[i] = GameMenu.wrapText(Level.levelHintTexts[i], 180, textStyle, GameConfig.charWidth, GameConfig.fontHeight);
      }
      for (int i = 0; i < 20; i++) {
         // Level.awardTexts must hold at least 20 entries.
         awardLines[i] = GameMenu.wrapText(Level.awardTexts[i], 180, textStyle, GameConfig.charWidth, GameConfig.fontHeight);
      }

      awardLines[0][0].length();
   }

   /**
    * 加载新纪录文本行
    */
   public static void loadNewRecordLines() {
      // Reads LevelData.newRecordText at call time and rewraps it at width 180 on every call.
      newRecordLines = GameMenu.wrapText(LevelData.newRecordText, 180, textStyle, GameConfig.charWidth, GameConfig.fontHeight);
   }

   /**
    * 加载 networkPromptText 的文本行
    */
   public static void loadNetworkPromptLines() {
      // Like loadNewRecordLines, this rewraps the current LevelData text at width 180 each time it
      // is called.
      networkPromptLines = GameMenu.wrapText(LevelData.networkPromptText, 180, textStyle, GameConfig.charWidth, GameConfig.fontHeight);
   }
}
