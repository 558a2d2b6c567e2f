/*
 * Loads a Blockbench-style JSON blueprint, from the config blueprints folder or else from mod
 * resources, into an in-memory tree of bones and cubes plus keyframed animations, then draws that
 * tree each frame. Loading first parses resolution, textures, elements, groups, outliner and
 * animations in that order, then registers each embedded texture with the client texture manager.
 * Rendering picks an animation by state name, turns the entity age into an animation time, and
 * walks the bone tree recursively. Each bone's animated transform pivots around its origin, and
 * child bones inherit it through the shared matrix stack. The helper bones and phase-gated bones
 * that shouldRenderBone rejects are skipped together with their whole subtree.
 */
package com.ixbenia.bossengine.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixbenia.bossengine.IxbeNiaBossEngine;
import com.ixbenia.bossengine.config.BossConfig;
import com.ixbenia.bossengine.config.BossProfile;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_1060;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3298;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_7833;

import org.joml.Vector3f;

/**
 * Light-weight Blockbench .bbmodel reader for boss blueprints.
 *
 * Supported parts:
 * - resolution
 * - embedded textures (base64 data URI in textures[].source)
 * - cube elements via faces[]
 * - groups + outliner hierarchy
 * - animations animators[].keyframes rotation/position/scale
 *
 * Helper bones whose names contain hitbox, hurtbox or locations_checker are not rendered.
 */
public class BbModel {
    private static final Vector3f ZERO = new Vector3f();

    private final String bossId;
    private final String blueprintName;
    /**
     * Cubes from the elements array in file order, keyed by uuid so that outliner strings can find
     * them; a later element with the same uuid replaces the earlier one.
     */
    private final Map<String, Cube> cubesByUuid = new LinkedHashMap<>();
    /**
     * Groups from the groups array keyed by uuid, and extended while the outliner is walked with
     * any group that appears only there.
     */
    private final Map<String, Bone> groupsByUuid = new LinkedHashMap<>();
    /**
     * Top-level bones to draw; parse only ever adds the synthetic loose root here, so this holds
     * zero or one entry.
     */
    private final List<Bone> roots = new ArrayList<>();
    /**
     * Texture definitions whose list position equals the numeric texture index stored on each
     * face.
     */
    private final List<TextureDef> textures = new ArrayList<>();
    /**
     * Animations keyed by name; a later animation with the same name replaces the earlier one.
     */
    private final Map<String, Animation> animations = new HashMap<>();
    /**
     * Identifiers already handed to the texture manager, keyed by their string form.
     */
    private final Map<String, class_2960> dynamicTextures = new HashMap<>();

    /**
     * Resolution from the file (16 when absent), used as each texture's size only until a decoded
     * image supplies its real size.
     */
    private int fallbackTextureWidth = 16;
    private int fallbackTextureHeight = 16;
    /**
     * Decided once during parse; when set, the X and Y of every sampled animation rotation are
     * negated, while static bone rotations are left unchanged.
     */
    private boolean flipAnimationRotations;

    private BbModel(String bossId, String blueprintName) {
        this.bossId = bossId;
        this.blueprintName = blueprintName;
    }

    public static BbModel load(String bossId, BossProfile profile) throws IOException {
        return load(bossId, profile.blueprint);
    }

    /**
     * parse must run before registerEmbeddedTextures, because registration walks the textures list
     * and overwrites width and height with the decoded image size. Until registration sets an
     * identifier, renderCube skips every face.
     */
    public static BbModel load(String bossId, String blueprintName) throws IOException {
        BbModel model = new BbModel(bossId, blueprintName);
        String json = readBlueprint(blueprintName);
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        model.parse(root);
        model.registerEmbeddedTextures();
        return model;
    }

    public boolean hasAnimation(String name) {
        return animations.containsKey(name);
    }

    /**
     * Time is sampled once per call and shared by every bone, so the whole tree shows one pose.
     * The ageSeconds value is also passed down separately to drive flip-book effect textures,
     * which run even when no animation exists.
     */
    public void render(String stateName, int phase, float ageSeconds, class_4587 matrices, class_4597 vertexConsumers, int light) {
        Animation animation = chooseAnimation(stateName);
        float time = animation == null ? 0.0f : animation.timeAt(ageSeconds);

        for (Bone root : roots) {
            renderBone(root, animation, time, ageSeconds, phase, matrices, vertexConsumers, light, 0);
        }
    }

    /**
     * Tries the exact state name, then "idle", then any entry of the unordered map. For example,
     * with animations "idle" and "slam", state "slam" gives slam, while state "walk" or null gives
     * idle. It returns null only when the model has no animations.
     */
    private Animation chooseAnimation(String stateName) {
        if (stateName != null && !stateName.isBlank()) {
            Animation exact = animations.get(stateName);
            if (exact != null) return exact;
        }
        Animation idle = animations.get("idle");
        if (idle != null) return idle;
        return animations.values().stream().findFirst().orElse(null);
    }

    /**
     * depth is 0 for the loose root, so depth 1 is a top-level outliner group. A rejected bone
     * returns before the matrix is touched, which hides its children as well.
     */
    private void renderBone(Bone bone, Animation animation, float time, float ageSeconds, int phase, class_4587 matrices, class_4597 vertexConsumers, int light, int depth) {
        if (!shouldRenderBone(bone.name, phase)) return;
        Transform transform = animation == null ? Transform.IDENTITY : animation.transformFor(bone.uuid, time);
        Vec3 animationRotation = flipAnimationRotations ? transform.rotation.flippedXY() : transform.rotation;
        // Direct children of the root ignore the animated Y rotation.
        if (depth == 1) {
            animationRotation = animationRotation.withY(0.0f);
        }

        // Translating to origin plus animated offset, rotating, scaling, then translating back by
        // the negated origin makes rotation and scale pivot around the bone's origin while the
        // keyframe position shifts the bone.
        matrices.method_22903();
        translate(matrices, bone.origin.add(transform.position));
        rotate(matrices, bone.rotation.x + animationRotation.x, bone.rotation.y + animationRotation.y, bone.rotation.z + animationRotation.z);
        if (!transform.scale.isIdentityScale()) {
            matrices.method_22905(transform.scale.x, transform.scale.y, transform.scale.z);
        }
        translate(matrices, bone.origin.negated());

        // Cubes are drawn before the children inside this bone's transform, so each child stacks
        // its own transform on top of its parent's.
        for (Cube cube : bone.cubes) {
            renderCube(cube, ageSeconds, matrices, vertexConsumers, light);
        }

        for (Bone child : bone.children) {
            renderBone(child, animation, time, ageSeconds, phase, matrices, vertexConsumers, light, depth + 1);
        }
        // Restores the matrix saved at method_22903 so that sibling bones start from the parent's
        // transform.
        matrices.method_22909();
    }

    /**
     * Matching is by case-insensitive substring. For example, "Phase2_Arm" is hidden for phase 0
     * or 1 and shown from phase 2 on, and "phase_3_core" is shown only from phase 3. Any name
     * containing hitbox, hurtbox or locations_checker is always hidden, and a null name is treated
     * as empty and drawn.
     */
    private static boolean shouldRenderBone(String name, int phase) {
        String lower = name == null ? "" : name.toLowerCase(Locale.ROOT);
        if (lower.contains("hitbox") || lower.contains("hurtbox") || lower.contains("locations_checker")) return false;
        if (phase < 2 && (lower.contains("phase_2") || lower.contains("phase2"))) return false;
        if (phase < 3 && (lower.contains("phase_3") || lower.contains("phase3"))) return false;
        return true;
    }

    /**
     * The cube's own rotation pivots around its origin inside the bone space that renderBone has
     * already set up, and the matrix save and restore keep it from leaking to the next cube.
     */
    private void renderCube(Cube cube, float ageSeconds, class_4587 matrices, class_4597 vertexConsumers, int light) {
        if (!cube.export || cube.faces.isEmpty()) return;
        matrices.method_22903();
        translate(matrices, cube.origin);
        rotate(matrices, cube.rotation.x, cube.rotation.y, cube.rotation.z);
        translate(matrices, cube.origin.negated());

        // min and max accept from and to in either order, and inflate grows every side. For
        // example, from 0 and to 4 with inflate 0.5 give an extent from -0.5 to 4.5 on that axis.
        float x0 = Math.min(cube.from.x, cube.to.x) - cube.inflate;
        float y0 = Math.min(cube.from.y, cube.to.y) - cube.inflate;
        float z0 = Math.min(cube.from.z, cube.to.z) - cube.inflate;
        float x1 = Math.max(cube.from.x, cube.to.x) + cube.inflate;
        float y1 = Math.max(cube.from.y, cube.to.y) + cube.inflate;
        float z1 = Math.max(cube.from.z, cube.to.z) + cube.inflate;

        // Each face may use its own texture and render layer; faces whose index is -1 or out of
        // range, or whose texture has no identifier, are left out.
        for (Face face : cube.faces.values()) {
            TextureDef texture = texture(face.textureIndex);
            if (texture == null || texture.identifier == null) continue;
            class_4588 consumer = vertexConsumers.getBuffer(texture.renderLayer());
            // Effect textures ignore the light passed by the caller and use this fixed value
            // instead.
            int effectLight = texture.effectTexture ? 15728880 : light;
            emitFace(consumer, matrices.method_23760(), face, texture, ageSeconds, x0, y0, z0, x1, y1, z1, effectLight);
        }
        matrices.method_22909();
    }

    /**
     * UVs are in texture pixels and divided by the texture size. The frame offset moves the V
     * range down a vertical strip: on a 16x64 strip at frame 3, uv 0,0,16,16 gives V from 48/64 to
     * 64/64.
     */
    private void emitFace(class_4588 consumer, class_4587.class_4665 entry, Face face, TextureDef texture, float ageSeconds, float x0, float y0, float z0, float x1, float y1, float z1, int light) {
        float frameOffset = texture.vOffset(ageSeconds);
        float u0 = face.uv[0] / texture.width;
        float v0 = (face.uv[1] + frameOffset) / texture.height;
        float u1 = face.uv[2] / texture.width;
        float v1 = (face.uv[3] + frameOffset) / texture.height;

        // Each case lists the four corners in a fixed order with the normal facing outward. That
        // order sets both the winding and which box corner takes which UV corner, so reordering
        // the corners mirrors the texture or flips the face.
        switch (face.direction) {
            case "north" -> quad(consumer, entry, light, 0, 0, -1,
                    x1, y1, z0, u0, v0,
                    x1, y0, z0, u0, v1,
                    x0, y0, z0, u1, v1,
                    x0, y1, z0, u1, v0);
            case "south" -> quad(consumer, entry, light, 0, 0, 1,
                    x0, y1, z1, u0, v0,
                    x0, y0, z1, u0, v1,
                    x1, y0, z1, u1, v1,
                    x1, y1, z1, u1, v0);
            case "east" -> quad(consumer, entry, light, 1, 0, 0,
                    x1, y1, z1, u0, v0,
                    x1, y0, z1, u0, v1,
                    x1, y0, z0, u1, v1,
                    x1, y1, z0, u1, v0);
            case "west" -> quad(consumer, entry, light, -1, 0, 0,
                    x0, y1, z0, u0, v0,
                    x0, y0, z0, u0, v1,
                    x0, y0, z1, u1, v1,
                    x0, y1, z1, u1, v0);
            case "up" -> quad(consumer, entry, light, 0, 1, 0,
                    x0, y1, z0, u0, v0,
                    x0, y1, z1, u0, v1,
                    x1, y1, z1, u1, v1,
                    x1, y1, z0, u1, v0);
            case "down" -> quad(consumer, entry, light, 0, -1, 0,
                    x0, y0, z1, u0, v0,
                    x0, y0, z0, u0, v1,
                    x1, y0, z0, u1, v1,
                    x1, y0, z1, u1, v0);
            // Face keys other than the six directions produce no geometry.
            default -> {}
        }
    }

    /**
     * Emits exactly four vertices in argument order, all with the same face normal.
     */
    private static void quad(class_4588 consumer, class_4587.class_4665 entry, int light,
                             float nx, float ny, float nz,
                             float x1, float y1, float z1, float u1, float v1,
                             float x2, float y2, float z2, float u2, float v2,
                             float x3, float y3, float z3, float u3, float v3,
                             float x4, float y4, float z4, float u4, float v4) {
        vertex(consumer, entry, x1, y1, z1, u1, v1, light, nx, ny, nz);
        vertex(consumer, entry, x2, y2, z2, u2, v2, light, nx, ny, nz);
        vertex(consumer, entry, x3, y3, z3, u3, v3, light, nx, ny, nz);
        vertex(consumer, entry, x4, y4, z4, u4, v4, light, nx, ny, nz);
    }

    /**
     * Every vertex is opaque white and uses the fixed overlay class_4608.field_21444. Both the
     * position and the normal go through the current matrix entry.
     */
    private static void vertex(class_4588 consumer, class_4587.class_4665 entry, float x, float y, float z, float u, float v, int light, float nx, float ny, float nz) {
        consumer.method_56824(entry, x, y, z)
                .method_1336(255, 255, 255, 255)
                .method_22913(u, v)
                .method_22922(class_4608.field_21444)
                .method_60803(light)
                .method_60831(entry, nx, ny, nz);
    }

    /**
     * Returns null for -1, the "no texture" marker, and for any index past the parsed textures.
     */
    private TextureDef texture(int index) {
        if (index < 0 || index >= textures.size()) return null;
        return textures.get(index);
    }

    /**
     * Elements and groups are read before the outliner so that the outliner walk can look both up
     * by uuid. Resolution is read before textures because it supplies their default size.
     */
    private void parse(JsonObject root) {
        JsonObject resolution = object(root, "resolution");
        fallbackTextureWidth = intValue(resolution, "width", 16);
        fallbackTextureHeight = intValue(resolution, "height", 16);
        flipAnimationRotations = shouldFlipAnimationRotations(root);

        JsonArray texturesArray = array(root, "textures");
        for (int i = 0; i < texturesArray.size(); i++) {
            JsonObject tex = texturesArray.get(i).getAsJsonObject();
            TextureDef def = new TextureDef();
            def.index = i;
            def.name = stringValue(tex, "name", "texture_" + i);
            def.source = stringValue(tex, "source", "");
            // Clamping to at least 1 keeps the UV divisions in emitFace finite even when the file
            // gives zero or negative sizes.
            def.width = Math.max(1, intValue(tex, "width", fallbackTextureWidth));
            def.height = Math.max(1, intValue(tex, "height", fallbackTextureHeight));
            def.effectTexture = isEffectTexture(def.name);
            // Only an effect texture that is a taller exact multiple of its width becomes a strip.
            // For example, 16x64 gives four 16-pixel frames, while 16x40 or a 32x32 effect stays a
            // single frame.
            if (def.effectTexture && def.height > def.width && def.height % def.width == 0) {
                // Effect textures stored as a vertical strip of square frames are animated frame by frame.
                def.frameHeight = def.width;
                def.frameCount = Math.max(1, def.height / def.frameHeight);
            }
            textures.add(def);
        }

        JsonArray elementsArray = array(root, "elements");
        for (JsonElement element : elementsArray) {
            Cube cube = parseCube(element.getAsJsonObject());
            cubesByUuid.put(cube.uuid, cube);
        }

        JsonArray groupsArray = array(root, "groups");
        for (JsonElement element : groupsArray) {
            Bone bone = parseGroup(element.getAsJsonObject());
            groupsByUuid.put(bone.uuid, bone);
        }

        JsonArray outliner = array(root, "outliner");
        // Synthetic parent for top-level outliner groups and for any cube that the outliner never
        // places.
        Bone looseRoot = new Bone("root", "root", Vec3.zero(), Vec3.zero());
        for (JsonElement element : outliner) {
            attachOutlinerChild(element, null, looseRoot);
        }
        for (Cube cube : cubesByUuid.values()) {
            if (!cube.attached) looseRoot.cubes.add(cube);
        }
        // Added only when it holds something, so a file with no elements and no outliner renders
        // nothing.
        if (!looseRoot.cubes.isEmpty() || !looseRoot.children.isEmpty()) roots.add(looseRoot);

        JsonArray animArray = array(root, "animations");
        for (JsonElement element : animArray) {
            Animation animation = parseAnimation(element.getAsJsonObject());
            animations.put(animation.name, animation);
        }
    }

    /**
     * Absent fields fall back to zero vectors, no inflate and export enabled; the uuid falls back
     * to the name, so unnamed cubes without a uuid share the key "cube" and replace one another.
     */
    private Cube parseCube(JsonObject object) {
        Cube cube = new Cube();
        cube.name = stringValue(object, "name", "cube");
        cube.uuid = stringValue(object, "uuid", cube.name);
        cube.from = vec(object.get("from"), Vec3.zero());
        cube.to = vec(object.get("to"), Vec3.zero());
        cube.origin = vec(object.get("origin"), Vec3.zero());
        cube.rotation = vec(object.get("rotation"), Vec3.zero());
        cube.inflate = floatValue(object, "inflate", 0.0f);
        cube.export = boolValue(object, "export", true);

        JsonObject faces = object(object, "faces");
        // Face entries that are not objects, such as null faces, are skipped. Faces keep file
        // order through the linked map, and a repeated direction replaces the earlier face.
        for (Map.Entry<String, JsonElement> entry : faces.entrySet()) {
            if (!entry.getValue().isJsonObject()) continue;
            JsonObject faceObject = entry.getValue().getAsJsonObject();
            Face face = new Face();
            face.direction = entry.getKey();
            face.uv = uv(faceObject.get("uv"));
            face.textureIndex = textureIndex(faceObject.get("texture"));
            cube.faces.put(face.direction, face);
        }
        return cube;
    }

    /**
     * Case-insensitive substring test, so any name containing one of these words, for example
     * "Ground_Pull", counts as an effect texture.
     */
    private static boolean isEffectTexture(String name) {
        String lower = name == null ? "" : name.toLowerCase(Locale.ROOT);
        return lower.contains("fire")
                || lower.contains("lightning")
                || lower.contains("effect")
                || lower.contains("pull")
                || lower.contains("glow");
    }

    /**
     * The uuid falls back to the group name, so a group without a uuid is found in the map by its
     * name.
     */
    private Bone parseGroup(JsonObject object) {
        String name = stringValue(object, "name", "bone");
        String uuid = stringValue(object, "uuid", name);
        return new Bone(uuid, name, vec(object.get("origin"), Vec3.zero()), vec(object.get("rotation"), Vec3.zero()));
    }

    /**
     * A rotation-X keyframe of at least 45 degrees on right_leg in front_kick decides directly: a
     * negative value turns flipping on. Without such a keyframe, flipping is on only when the
     * groups array is empty and meta.format_version does not start with "5".
     */
    private boolean shouldFlipAnimationRotations(JsonObject root) {
        Float exactSignal = findRotationX(root, "front_kick", "right_leg", 45.0f);
        if (exactSignal != null) return exactSignal < 0.0f;
        String format = stringValue(object(root, "meta"), "format_version", "");
        return array(root, "groups").isEmpty() && !format.startsWith("5");
    }

    /**
     * Returns the largest-magnitude X among the rotation keyframes of the first animator with the
     * given bone name in the first matching animation. For example, with X values 30, -60 and 50
     * and minAbs 45, it returns -60.
     */
    private Float findRotationX(JsonObject root, String animationName, String boneName, float minAbs) {
        for (JsonElement animationElement : array(root, "animations")) {
            if (!animationElement.isJsonObject()) continue;
            JsonObject animation = animationElement.getAsJsonObject();
            if (!animationName.equals(stringValue(animation, "name", ""))) continue;
            for (Map.Entry<String, JsonElement> animatorEntry : object(animation, "animators").entrySet()) {
                if (!animatorEntry.getValue().isJsonObject()) continue;
                JsonObject animator = animatorEntry.getValue().getAsJsonObject();
                if (!boneName.equals(stringValue(animator, "name", ""))) continue;
                Float best = null;
                for (JsonElement keyframeElement : array(animator, "keyframes")) {
                    if (!keyframeElement.isJsonObject()) continue;
                    JsonObject keyframe = keyframeElement.getAsJsonObject();
                    if (!"rotation".equals(stringValue(keyframe, "channel", ""))) continue;
                    float x = keyframeVector(keyframe).x;
                    if (Math.abs(x) >= minAbs && (best == null || Math.abs(x) > Math.abs(best))) best = x;
                }
                // Returns after the first animator whose name matches, even when none of its
                // keyframes passed the threshold, so later animators with the same name are never
                // checked.
                return best;
            }
        }
        return null;
    }

    /**
     * Keyframes of every channel for one bone go into one Track, which splits them by channel.
     * Tracks are keyed by the animator's map key, which transformFor later matches against
     * bone.uuid.
     */
    private Animation parseAnimation(JsonObject object) {
        Animation animation = new Animation();
        animation.name = stringValue(object, "name", "idle");
        // The length is floored at 0.05 seconds so that the loop modulo in timeAt never divides by
        // zero.
        animation.length = Math.max(0.05f, floatValue(object, "length", 1.0f));
        animation.loop = "loop".equalsIgnoreCase(stringValue(object, "loop", ""));

        JsonObject animators = object(object, "animators");
        for (Map.Entry<String, JsonElement> entry : animators.entrySet()) {
            if (!entry.getValue().isJsonObject()) continue;
            String boneUuid = entry.getKey();
            JsonObject animator = entry.getValue().getAsJsonObject();
            JsonArray keyframes = array(animator, "keyframes");
            for (JsonElement keyframeElement : keyframes) {
                if (!keyframeElement.isJsonObject()) continue;
                JsonObject key = keyframeElement.getAsJsonObject();
                Keyframe keyframe = new Keyframe();
                keyframe.time = floatValue(key, "time", 0.0f);
                keyframe.channel = stringValue(key, "channel", "");
                keyframe.value = keyframeVector(key);
                keyframe.interpolation = stringValue(key, "interpolation", "linear");
                animation.tracks.computeIfAbsent(boneUuid, ignored -> new Track()).add(keyframe);
            }
        }
        // List.sort is stable, so keyframes with the same time keep their file order within a
        // channel.
        for (Track track : animation.tracks.values()) track.sort();
        return animation;
    }

    /**
     * Only the first data point is read, and a missing point reads as zero.
     */
    private Vec3 keyframeVector(JsonObject keyframe) {
        JsonArray data = array(keyframe, "data_points");
        if (data.isEmpty() || !data.get(0).isJsonObject()) return Vec3.zero();
        JsonObject point = data.get(0).getAsJsonObject();
        return new Vec3(numberAsFloat(point.get("x")), numberAsFloat(point.get("y")), numberAsFloat(point.get("z")));
    }

    /**
     * A string entry names a cube by uuid, and an object entry is a group with optional nested
     * children. An entry without a parent attaches to the loose root. Unknown cube uuids, blank
     * strings, nulls and other element types are ignored.
     */
    private void attachOutlinerChild(JsonElement element, Bone parent, Bone looseRoot) {
        if (element == null || element.isJsonNull()) return;
        if (element.isJsonPrimitive()) {
            String uuid = element.getAsString().trim();
            if (uuid.isBlank()) return;
            Cube cube = cubesByUuid.get(uuid);
            if (cube != null) {
                (parent == null ? looseRoot : parent).cubes.add(cube);
                cube.attached = true;
            }
            return;
        }
        if (!element.isJsonObject()) return;

        JsonObject object = element.getAsJsonObject();
        String uuid = stringValue(object, "uuid", "");
        Bone bone = groupsByUuid.get(uuid);
        // A group found only in the outliner is parsed from the outliner object itself and cached
        // under its uuid, which is "" when absent.
        if (bone == null) {
            bone = parseGroup(object);
            groupsByUuid.put(uuid, bone);
        }
        if (parent == null) looseRoot.children.add(bone);
        else parent.children.add(bone);

        JsonElement children = object.get("children");
        if (children != null && children.isJsonArray()) {
            for (JsonElement child : children.getAsJsonArray()) attachOutlinerChild(child, bone, looseRoot);
        }
    }

    /**
     * Builds one identifier per texture from the boss id, list index and sanitized name. For
     * example, boss "golem", index 2 and name "Fire Glow.png" give
     * "bbmodel/golem/2_fire_glow.png". The identifier is set even when the image cannot be read.
     */
    private void registerEmbeddedTextures() {
        class_310 client = class_310.method_1551();
        class_1060 manager = client.method_1531();
        for (TextureDef texture : textures) {
            class_2960 id = IxbeNiaBossEngine.id("bbmodel/" + bossId + "/" + texture.index + "_" + sanitize(texture.name));
            texture.identifier = id;
            if (dynamicTextures.containsKey(id.toString())) continue;
            class_1011 image = readTexture(texture);
            if (image != null) {
                // The decoded image size replaces the JSON size, so UV division uses real pixels,
                // while frameHeight and frameCount stay as parse computed them.
                texture.width = image.method_4307();
                texture.height = image.method_4323();
                manager.method_4616(id, new class_1043(image));
                dynamicTextures.put(id.toString(), id);
            }
        }
    }

    /**
     * Returns null for an empty source and for any decode or read failure, logging the texture and
     * blueprint names for the failure.
     */
    private class_1011 readTexture(TextureDef texture) {
        try {
            byte[] bytes = textureBytes(texture);
            if (bytes.length == 0) return null;
            return class_1011.method_4309(new ByteArrayInputStream(bytes));
        } catch (Exception e) {
            IxbeNiaBossEngine.LOGGER.warn("Could not read embedded texture {} from {}.", texture.name, blueprintName, e);
            return null;
        }
    }

    /**
     * Only sources starting with "data:image" are decoded, taking the Base64 text after the first
     * comma; anything else yields no bytes.
     */
    private byte[] textureBytes(TextureDef texture) throws IOException {
        String source = texture.source == null ? "" : texture.source;
        int comma = source.indexOf(',');
        if (source.startsWith("data:image") && comma >= 0) {
            return Base64.getDecoder().decode(source.substring(comma + 1).getBytes(StandardCharsets.UTF_8));
        }
        // Only embedded data URIs are supported.
        return new byte[0];
    }

    /**
     * The config blueprints folder wins over the bundled resource of the same name. The resource
     * is read in 8192-character chunks, and an IOException is thrown when neither source exists.
     */
    private static String readBlueprint(String blueprintName) throws IOException {
        Path file = BossConfig.blueprintsDir().resolve(blueprintName);
        if (Files.exists(file)) return Files.readString(file);
        class_2960 resourceId = IxbeNiaBossEngine.id("blueprints/" + blueprintName);
        Optional<class_3298> resource = class_310.method_1551().method_1478().method_14486(resourceId);
        if (resource.isPresent()) {
            try (Reader reader = resource.get().method_43039()) {
                StringBuilder out = new StringBuilder();
                char[] buf = new char[8192];
                int read;
                while ((read = reader.read(buf)) != -1) out.append(buf, 0, read);
                return out.toString();
            }
        }
        throw new IOException("Could not find .bbmodel blueprint " + blueprintName + " in config or mod resources.");
    }

    private static void translate(class_4587 matrices, Vec3 v) {
        matrices.method_46416(v.x, v.y, v.z);
    }

    private static void rotate(class_4587 matrices, float x, float y, float z) {
        // Euler angles in degrees, applied Z, then Y, then X.
        if (z != 0.0f) matrices.method_22907(class_7833.field_40718.rotationDegrees(z));
        if (y != 0.0f) matrices.method_22907(class_7833.field_40716.rotationDegrees(y));
        if (x != 0.0f) matrices.method_22907(class_7833.field_40714.rotationDegrees(x));
    }

    /**
     * Returns an empty array when the object is null or the key is missing or not an array, so
     * callers can loop without null checks; object below does the same with an empty object.
     */
    private static JsonArray array(JsonObject object, String key) {
        JsonElement element = object == null ? null : object.get(key);
        return element == null || !element.isJsonArray() ? new JsonArray() : element.getAsJsonArray();
    }

    private static JsonObject object(JsonObject object, String key) {
        JsonElement element = object == null ? null : object.get(key);
        return element == null || !element.isJsonObject() ? new JsonObject() : element.getAsJsonObject();
    }

    /**
     * Accepts either [x, y, z] or {x, y, z}. Missing or unparsable components become 0, so [5]
     * gives (5, 0, 0), and any other JSON type yields the fallback.
     */
    private static Vec3 vec(JsonElement element, Vec3 fallback) {
        if (element == null || element.isJsonNull()) return fallback;
        if (element.isJsonArray()) {
            JsonArray a = element.getAsJsonArray();
            return new Vec3(numberAsFloat(a.size() > 0 ? a.get(0) : null), numberAsFloat(a.size() > 1 ? a.get(1) : null), numberAsFloat(a.size() > 2 ? a.get(2) : null));
        }
        if (element.isJsonObject()) {
            JsonObject o = element.getAsJsonObject();
            return new Vec3(numberAsFloat(o.get("x")), numberAsFloat(o.get("y")), numberAsFloat(o.get("z")));
        }
        return fallback;
    }

    /**
     * The default is 0,0,16,16, and a shorter array overwrites only its leading entries; [2, 4]
     * gives 2,4,16,16.
     */
    private static float[] uv(JsonElement element) {
        float[] fallback = {0, 0, 16, 16};
        if (element == null || !element.isJsonArray()) return fallback;
        JsonArray a = element.getAsJsonArray();
        for (int i = 0; i < Math.min(4, a.size()); i++) fallback[i] = numberAsFloat(a.get(i));
        return fallback;
    }

    /**
     * Returns -1 for null, non-primitive, blank, "false" or non-integer text such as "1.5"; an
     * integer number or numeric string gives its value.
     */
    private static int textureIndex(JsonElement element) {
        if (element == null || element.isJsonNull()) return -1;
        try {
            if (!element.isJsonPrimitive()) return -1;
            String value = element.getAsString();
            if (value.isBlank() || "false".equalsIgnoreCase(value)) return -1;
            return Integer.parseInt(value);
        } catch (NumberFormatException ignored) {
            return -1;
        }
    }

    private static String stringValue(JsonObject object, String key, String fallback) {
        JsonElement element = object == null ? null : object.get(key);
        return element == null || element.isJsonNull() ? fallback : element.getAsString();
    }

    private static boolean boolValue(JsonObject object, String key, boolean fallback) {
        JsonElement element = object == null ? null : object.get(key);
        return element == null || element.isJsonNull() ? fallback : element.getAsBoolean();
    }

    /**
     * Numbers are rounded to the nearest int, so 15.6 gives 16.
     */
    private static int intValue(JsonObject object, String key, int fallback) {
        JsonElement element = object == null ? null : object.get(key);
        return element == null || element.isJsonNull() ? fallback : Math.round(numberAsFloat(element));
    }

    private static float floatValue(JsonObject object, String key, float fallback) {
        JsonElement element = object == null ? null : object.get(key);
        return element == null || element.isJsonNull() ? fallback : numberAsFloat(element);
    }

    /**
     * Tries a numeric read, then parses the string form; null, blank or anything unparsable gives
     * 0.
     */
    private static float numberAsFloat(JsonElement element) {
        if (element == null || element.isJsonNull()) return 0.0f;
        try {
            return element.getAsFloat();
        } catch (Exception ignored) {
            try {
                String value = element.getAsString();
                return value.isBlank() ? 0.0f : Float.parseFloat(value);
            } catch (Exception ignoredAgain) {
                return 0.0f;
            }
        }
    }

    /**
     * Lower-cases and replaces every character outside a-z, 0-9, underscore, hyphen, slash and dot
     * with an underscore, so "Fire Glow!" becomes "fire_glow_".
     */
    private static String sanitize(String value) {
        return value == null ? "texture" : value.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_\\-/.]", "_");
    }

    /**
     * A group in the tree: origin is the pivot for its rotation and animation, and rotation is its
     * static Euler angles in degrees.
     */
    private static class Bone {
        private final String uuid;
        private final String name;
        private final Vec3 origin;
        private final Vec3 rotation;
        private final List<Bone> children = new ArrayList<>();
        private final List<Cube> cubes = new ArrayList<>();

        private Bone(String uuid, String name, Vec3 origin, Vec3 rotation) {
            this.uuid = uuid;
            this.name = name;
            this.origin = origin;
            this.rotation = rotation;
        }
    }

    /**
     * One box element in model units, with its own pivot and rotation and the faces that carry UVs
     * and texture indices.
     */
    private static class Cube {
        private String uuid;
        private String name;
        private Vec3 from = Vec3.zero();
        private Vec3 to = Vec3.zero();
        private Vec3 origin = Vec3.zero();
        private Vec3 rotation = Vec3.zero();
        private float inflate;
        private boolean export = true;
        /**
         * Set when the outliner places the cube under some bone; cubes left unset are gathered on
         * the loose root after the walk.
         */
        private boolean attached;
        private final Map<String, Face> faces = new LinkedHashMap<>();
    }

    /**
     * One side of a cube: direction is the JSON face key, uv holds u0, v0, u1, v1 in texture
     * pixels, and textureIndex is -1 when the face has none.
     */
    private static class Face {
        private String direction;
        private float[] uv;
        private int textureIndex;
    }

    /**
     * index is the list position used in the identifier, identifier is null until registration,
     * frameHeight is in pixels and frameCount is 1 unless the texture is a frame strip.
     */
    private static class TextureDef {
        private int index;
        private String name;
        private String source;
        private int width;
        private int height;
        private boolean effectTexture;
        private int frameCount = 1;
        private int frameHeight;
        private class_2960 identifier;

        private class_1921 renderLayer() {
            // Effect textures use a separate render layer from regular textures.
            return effectTexture ? class_1921.method_42600(identifier) : class_1921.method_23578(identifier);
        }

        /**
         * Advances one frame every tenth of a second and wraps. For example, 4 frames of 16 pixels
         * at age 0.35 seconds give frame floor(3.5) = 3 and an offset of 48 pixels.
         */
        private float vOffset(float ageSeconds) {
            if (frameCount <= 1 || frameHeight <= 0) return 0.0f;
            int frame = Math.floorMod((int) Math.floor(ageSeconds * 10.0f), frameCount);
            return frame * (float) frameHeight;
        }
    }

    /**
     * loop is true only when the JSON loop field equals "loop" ignoring case; any other value
     * plays the animation once and holds it.
     */
    private static class Animation {
        private String name;
        private float length = 1.0f;
        private boolean loop;
        private final Map<String, Track> tracks = new HashMap<>();

        /**
         * Looping wraps by the length and one-shot clamps to it. For example, with length 2.0 and
         * age 5.3, a loop gives 1.3 and a one-shot gives 2.0.
         */
        private float timeAt(float ageSeconds) {
            if (loop && length > 0.0f) return ageSeconds % length;
            return Math.min(ageSeconds, length);
        }

        /**
         * Bones with no track in this animation keep the identity transform.
         */
        private Transform transformFor(String boneUuid, float time) {
            Track track = tracks.get(boneUuid);
            return track == null ? Transform.IDENTITY : track.transformAt(time);
        }
    }

    /**
     * Per-bone keyframes split by channel and sorted by time before sampling.
     */
    private static class Track {
        private final List<Keyframe> rotations = new ArrayList<>();
        private final List<Keyframe> positions = new ArrayList<>();
        private final List<Keyframe> scales = new ArrayList<>();

        /**
         * Keyframes with any other channel name are dropped.
         */
        private void add(Keyframe keyframe) {
            switch (keyframe.channel) {
                case "rotation" -> rotations.add(keyframe);
                case "position" -> positions.add(keyframe);
                case "scale" -> scales.add(keyframe);
                default -> {}
            }
        }

        private void sort() {
            rotations.sort(Keyframe::compareTo);
            positions.sort(Keyframe::compareTo);
            scales.sort(Keyframe::compareTo);
        }

        /**
         * An empty channel falls back to zero rotation, zero offset and unit scale.
         */
        private Transform transformAt(float time) {
            return new Transform(
                    sampleRotation(rotations, time),
                    sample(positions, time),
                    sample(scales, time, new Vec3(1, 1, 1))
            );
        }

        private static Vec3 sampleRotation(List<Keyframe> keys, float time) {
            return sample(keys, time, Vec3.zero(), true);
        }

        private static Vec3 sample(List<Keyframe> keys, float time) {
            return sample(keys, time, Vec3.zero());
        }

        private static Vec3 sample(List<Keyframe> keys, float time, Vec3 fallback) {
            return sample(keys, time, fallback, false);
        }

        /**
         * Finds the last key at or before time and the first key at or after it. With keys at 0, 1
         * and 2: time 1.5 blends keys 1 and 2 with delta 0.5, time 1 returns key 1 exactly, and
         * times before 0 or after 2 return the first or last key.
         */
        private static Vec3 sample(List<Keyframe> keys, float time, Vec3 fallback, boolean angular) {
            if (keys.isEmpty()) return fallback;
            int startIndex = 0;
            int endIndex = keys.size() - 1;
            for (int i = 0; i < keys.size(); i++) {
                Keyframe key = keys.get(i);
                if (key.time <= time) startIndex = i;
                if (key.time >= time) {
                    endIndex = i;
                    break;
                }
            }
            Keyframe a = keys.get(startIndex);
            Keyframe b = keys.get(endIndex);
            // The same key, or two keys at the same time, returns the earlier value unblended,
            // which also avoids dividing by zero.
            if (a == b || b.time <= a.time) return a.value;
            float delta = (time - a.time) / (b.time - a.time);
            // Interpolation is chosen by the earlier key, so a step key holds its value until the
            // next key.
            if ("step".equalsIgnoreCase(a.interpolation)) {
                return a.value;
            }
            Vec3 from = a.value;
            // For rotations, the target is shifted by whole turns to lie within 180 degrees of the
            // start, so blending 10 to 350 runs through 0 to -10 instead of sweeping back through
            // 180.
            Vec3 to = angular ? b.value.unwrapNear(from) : b.value;
            // Neighbors are clamped at the ends of the list, so the first or last segment reuses
            // its own endpoint as the missing neighbor.
            if ("catmullrom".equalsIgnoreCase(a.interpolation)) {
                Vec3 before = keys.get(Math.max(0, startIndex - 1)).value;
                Vec3 after = keys.get(Math.min(keys.size() - 1, endIndex + 1)).value;
                if (angular) {
                    before = before.unwrapNear(from);
                    after = after.unwrapNear(to);
                }
                return Vec3.catmullRom(before, from, to, after, delta);
            }
            return from.lerp(to, delta);
        }
    }

    /**
     * Ordered by time alone for the channel sorts.
     */
    private static class Keyframe implements Comparable<Keyframe> {
        private String channel;
        private String interpolation = "linear";
        private float time;
        private Vec3 value;

        @Override
        public int compareTo(Keyframe other) {
            return Float.compare(this.time, other.time);
        }
    }

    /**
     * Sampled animation offsets for one bone: rotation in degrees added to the bone rotation,
     * position added to the origin, scale multiplied.
     */
    private record Transform(Vec3 rotation, Vec3 position, Vec3 scale) {
        private static final Transform IDENTITY = new Transform(Vec3.zero(), Vec3.zero(), new Vec3(1, 1, 1));
    }

    /**
     * Immutable float triple, used both as a position and as Euler angles in degrees; each
     * operation returns a new value.
     */
    private record Vec3(float x, float y, float z) {
        private static Vec3 zero() { return new Vec3(0, 0, 0); }
        private Vec3 negated() { return new Vec3(-x, -y, -z); }
        private Vec3 add(Vec3 other) { return new Vec3(x + other.x, y + other.y, z + other.z); }
        /**
         * Negates X and Y only, which is how flipAnimationRotations applies to sampled rotations.
         */
        private Vec3 flippedXY() { return new Vec3(-x, -y, z); }
        private Vec3 withY(float newY) { return new Vec3(x, newY, z); }
        /**
         * Shifts each angle by whole turns to the value nearest the matching angle of reference.
         */
        private Vec3 unwrapNear(Vec3 reference) {
            return new Vec3(unwrapAngle(x, reference.x), unwrapAngle(y, reference.y), unwrapAngle(z, reference.z));
        }
        private Vec3 lerp(Vec3 other, float t) { return new Vec3(x + ((other.x - x) * t), y + ((other.y - y) * t), z + ((other.z - z) * t)); }
        /**
         * Uniform Catmull-Rom spline per axis; it returns p1 at t = 0 and p2 at t = 1, with p0 and
         * p3 shaping the curve between them.
         */
        private static Vec3 catmullRom(Vec3 p0, Vec3 p1, Vec3 p2, Vec3 p3, float t) {
            float t2 = t * t;
            float t3 = t2 * t;
            return new Vec3(
                    catmullRom(p0.x, p1.x, p2.x, p3.x, t, t2, t3),
                    catmullRom(p0.y, p1.y, p2.y, p3.y, t, t2, t3),
                    catmullRom(p0.z, p1.z, p2.z, p3.z, t, t2, t3)
            );
        }
        private static float catmullRom(float p0, float p1, float p2, float p3, float t, float t2, float t3) {
            return 0.5f * ((2.0f * p1)
                    + ((-p0 + p2) * t)
                    + (((2.0f * p0) - (5.0f * p1) + (4.0f * p2) - p3) * t2)
                    + ((-p0 + (3.0f * p1) - (3.0f * p2) + p3) * t3));
        }
        /**
         * For example, angle 350 near reference 0 gives 0 + wrapDegrees(350) = -10.
         */
        private static float unwrapAngle(float angle, float reference) {
            return reference + wrapDegrees(angle - reference);
        }
        /**
         * Maps any angle into the range from -180 inclusive to 180 exclusive; for example, 190
         * gives -170 and -540 gives -180.
         */
        private static float wrapDegrees(float degrees) {
            float wrapped = degrees % 360.0f;
            if (wrapped >= 180.0f) wrapped -= 360.0f;
            if (wrapped < -180.0f) wrapped += 360.0f;
            return wrapped;
        }
        /**
         * Exact float comparison, so a scale of 1.0001 still triggers the scale call in
         * renderBone.
         */
        private boolean isIdentityScale() { return x == 1.0f && y == 1.0f && z == 1.0f; }
    }
}
