/*
 * Prints what the library reads from an EPUB file: it loads META-INF/container.xml, and for each
 * package document it lists, it builds a rendition from that document's bytes and its directory.
 * For each rendition it prints the metadata, the cover, the manifest, the reading order, the table
 * of contents and the guide. The directory is passed along so that relative hrefs become ZIP entry
 * paths. The print helper walks nested contents recursively and adds two spaces of indent per
 * level.
 */
import java.io.File;
import java.util.Optional;

import org.melririo.core.io.read.control.EpubContentBinary;
import org.melririo.core.spec.access.control.Components;
import org.melririo.core.spec.access.entity.Component;
import org.melririo.core.spec.cover.boundary.KindleCover;
import org.melririo.core.spec.metadata.boundary.EpubInfo;
import org.melririo.core.spec.metainf.container.boundary.ContainerXml;
import org.melririo.core.spec.navigation.boundary.Navigation;
import org.melririo.core.spec.navigation.control.Contents;
import org.melririo.core.spec.navigation.entity.Content;
import org.melririo.core.spec.navigation.entity.ResourceReference;
import org.melririo.core.spec.rendition.boundary.PackageRendition;
import org.melririo.core.spec.resource.boundary.Resource;

/**
 * Prints what the library reads from an EPUB file:
 * java -cp target/classes example/ReadEpub.java BOOK.epub
 */
public class ReadEpub {

    public static void main(final String[] args) throws Exception {
        // The EPUB path is the first argument; running without one fails here with an
        // ArrayIndexOutOfBoundsException.
        final File epub = new File(args[0]);
        final byte[] container = new EpubContentBinary(epub, "META-INF/container.xml").load();
        for (String opf : new ContainerXml(container).opfLocations()) {
            // The directory of the package document: "OEBPS/content.opf" gives "OEBPS", and a
            // root-level "content.opf" gives "". With "", composed paths start with "/", which
            // EpubContentBinary strips when it looks up an entry.
            final String path = opf.contains("/") ? opf.substring(0, opf.lastIndexOf('/')) : "";
            final byte[] bytes = new EpubContentBinary(epub, opf).load();
            final PackageRendition rendition = new PackageRendition(epub, path, bytes);

            final EpubInfo info = rendition.metadata();
            System.out.printf("%s: EPUB %s, %s, \"%s\", %s%n",
                opf, info.version(), info.uniqueIdentifier(), info.title(), info.language());
            // The version is compared as a number, so the modification time and the release
            // identifier are printed only for EPUB 3 or later.
            if (info.version() >= 3.0) {
                System.out.printf("modified %s, release %s%n", info.lastModified(), info.releaseIdentifier());
            }
            Optional<String> cover = rendition.cover().path();
            // When the rendition finds no cover, KindleCover reads the same package bytes; it
            // follows the cover meta element's content to the manifest item with that id.
            if (cover.isEmpty()) {
                cover = new KindleCover(path, bytes).path();
            }
            System.out.println("cover: " + cover.orElse("none"));

            System.out.println("manifest:");
            for (Resource item : rendition.manifest()) {
                System.out.printf("  %s %s %s %s%n",
                    item.name(), item.path(), item.mediaType(), item.property().orElse(""));
            }
            final Navigation spine = rendition.spine();
            System.out.println("reading order:");
            for (ResourceReference reference : spine.order().resources()) {
                // Spine items marked linear="no" report isVisible false and get the "(not linear)"
                // suffix.
                System.out.printf("  %s%s%n", reference.resource().path(), reference.isVisible() ? "" : " (not linear)");
            }
            final Optional<Contents> toc = spine.toc();
            System.out.println("contents: " + toc.map(Contents::title).orElse("none"));
            // Nothing more is printed when there is no table of contents, because ifPresent skips
            // the call.
            toc.ifPresent(contents -> print(contents, "  "));
            final Components guide = rendition.guide();
            // The title comes from the landmarks nav heading, or from the default title when the
            // OPF guide is used instead.
            System.out.println("guide: " + guide.title());
            for (Component component : guide) {
                System.out.printf("  %s \"%s\" %s%n", component.type(), component.title(), component.path());
            }
        }
    }

    private static void print(final Iterable<Content> contents, final String indent) {
        for (Content content : contents) {
            System.out.printf("%s%s %s%n", indent, content.title(), content.path());
            // Each level of children is printed two spaces deeper than its parent, until a content
            // has no subContents.
            content.subContents().ifPresent(subs -> print(subs, indent + "  "));
        }
    }
}
