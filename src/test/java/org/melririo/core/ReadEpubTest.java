/*
 * Writes small EPUB ZIP files into a temporary folder from string templates, then reads them back
 * the way a caller does: container.xml first, then the package document, then PackageRendition.
 * The checks cover metadata, the two ways of finding a cover, the manifest, the spine order, and
 * the table of contents from either the nav document or the NCX. They also cover the landmarks and
 * the fallback to the OPF guide. epub3 and epub2 fill the OPF template for the two layouts, and
 * epub writes any list of path and content pairs. The tree and components helpers flatten results
 * into strings for list comparisons.
 */
package org.melririo.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.melririo.core.io.read.control.EpubContentBinary;
import org.melririo.core.spec.access.control.Components;
import org.melririo.core.spec.access.entity.Component;
import org.melririo.core.spec.cover.boundary.KindleCover;
import org.melririo.core.spec.metadata.boundary.EpubInfo;
import org.melririo.core.spec.metainf.container.boundary.ContainerXml;
import org.melririo.core.spec.navigation.control.Contents;
import org.melririo.core.spec.navigation.entity.Content;
import org.melririo.core.spec.navigation.entity.ResourceReference;
import org.melririo.core.spec.rendition.boundary.PackageRendition;
import org.melririo.core.spec.resource.boundary.Resource;

/**
 * Builds small EPUB files and reads them back as a caller of the library does.
 */
class ReadEpubTest {

    private static final String NAV_ITEM =
        "<item id=\"nav\" href=\"nav.xhtml\" media-type=\"application/xhtml+xml\" properties=\"nav\"/>\n";
    private static final String NCX_ITEM =
        "<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>\n";
    /**
     * The nav item comes before the NCX item here; the toc tests show that this manifest order
     * decides which source supplies the table of contents.
     */
    private static final String NAV_FIRST = NAV_ITEM + NCX_ITEM;
    /**
     * The four placeholders, in order, are the version, extra metadata inside the metadata
     * element, manifest items placed before the fixed ones, and the idref of the first spine
     * itemref. The png item carries cover-image, while the cover meta names the jpg item. The
     * second itemref is ch2 with linear="no", and the guide refers to ch1.
     */
    private static final String OPF =
        "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"%s\" unique-identifier=\"id\">\n"
        + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\">\n"
        + "<dc:identifier id=\"id\">urn:isbn:1</dc:identifier><dc:title>Book</dc:title>"
        + "<dc:language>en</dc:language>\n%s\n"
        + "<meta name=\"cover\" content=\"jpg\"/>\n</metadata>\n<manifest>\n%s"
        + "<item id=\"png\" href=\"img/cover.png\" media-type=\"image/png\" properties=\"cover-image\"/>\n"
        + "<item id=\"jpg\" href=\"img/old.jpg\" media-type=\"image/jpeg\"/>\n"
        + "<item id=\"ch1\" href=\"ch1.xhtml\" media-type=\"application/xhtml+xml\"/>\n"
        + "<item id=\"ch2\" href=\"ch2.xhtml\" media-type=\"application/xhtml+xml\"/>\n</manifest>\n"
        + "<spine toc=\"ncx\"><itemref idref=\"%s\"/><itemref idref=\"ch2\" linear=\"no\"/></spine>\n"
        + "<guide><reference type=\"cover\" title=\"Cover\" href=\"ch1.xhtml\"/></guide>\n</package>";
    /**
     * The one placeholder is the dcterms:modified value.
     */
    private static final String MODIFIED = "<meta property=\"dcterms:modified\">%s</meta>";
    /**
     * "Two" is nested in an ol inside the li of "One", so the expected tree has one top entry with
     * one child. The line break at the end lets the test check that whitespace between elements is
     * ignored.
     */
    private static final String TOC_NAV =
        "<nav epub:type=\"toc\"><h1>Contents</h1>\n<ol><li><a href=\"ch1.xhtml\">One</a>"
        + "<ol><li><a href=\"ch2.xhtml\">Two</a></li></ol></li></ol></nav>\n";
    private static final String LANDMARKS_NAV =
        "<nav epub:type=\"landmarks\"><h1>Guide</h1><ol><li>"
        + "<a epub:type=\"bodymatter\" href=\"ch1.xhtml\">Start</a></li></ol></nav>\n";
    /**
     * The placeholders are the docTitle text and the label of the first navPoint; the second
     * navPoint is nested inside the first.
     */
    private static final String NCX =
        "<ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\"><docTitle><text>%s</text></docTitle>\n"
        + "<navMap><navPoint id=\"p1\"><navLabel><text>%s</text></navLabel><content src=\"ch1.xhtml\"/>\n"
        + "<navPoint id=\"p2\"><navLabel><text>Two</text></navLabel><content src=\"ch2.xhtml\"/>"
        + "</navPoint></navPoint></navMap></ncx>";

    /**
     * JUnit gives each test a fresh directory; epub names each new file by counting the files
     * already in it, so several books in one test don't overwrite each other.
     */
    @TempDir
    File folder;

    //============================================================================//

    @Test
    void findsThePackageDocuments() {
        final String container = "<container><rootfiles>"
            + "<rootfile full-path=\"a.opf\" media-type=\"application/oebps-package+xml\"/>"
            + "<rootfile full-path=\"b.pdf\" media-type=\"application/pdf\"/>"
            + "<rootfile full-path=\"c/d.opf\" media-type=\"application/oebps-package+xml\"/>"
            + "</rootfiles></container>";
        // Only rootfiles with the package media type are kept, in document order, so the PDF entry
        // is dropped.
        assertEquals(List.of("a.opf", "c/d.opf"),
            new ContainerXml(bytes(container)).opfLocations());
    }

    @Test
    void readsOneFileOutOfTheEpubOrFailsOnAMissingEntry() throws IOException {
        final File epub = this.epub3(NAV_FIRST, TOC_NAV);
        // epub always writes OEBPS/ch1.xhtml with "<html/>", so this entry exists in every
        // generated book.
        assertEquals("<html/>",
            new String(new EpubContentBinary(epub, "OEBPS/ch1.xhtml").load(), StandardCharsets.UTF_8));
        assertThrows(IOException.class, () -> new EpubContentBinary(epub, "OEBPS/none.xhtml").load());
    }

    @Test
    void readsTheMetadata() throws IOException {
        final EpubInfo info = this.rendition(this.epub3(NAV_FIRST, TOC_NAV)).metadata();
        assertEquals(3.0, info.version());
        assertEquals("urn:isbn:1", info.uniqueIdentifier());
        assertEquals("Book", info.title());
        assertEquals("en", info.language());
        // epub3 writes this modification time, and the release identifier below is the unique
        // identifier, an "@", and that time.
        assertEquals(Instant.parse("2026-01-02T03:04:05Z"), info.lastModified());
        assertEquals("urn:isbn:1@2026-01-02T03:04:05Z", info.releaseIdentifier());
        // EPUB 2 without a modified meta, and with the line break before dc:identifier removed.
        // The identifier must still be found, and the release identifier must still start with it
        // and "@".
        final EpubInfo compactWithoutModified = this.rendition(this.epub("content.opf",
            String.format(OPF, "2.0", "", NCX_ITEM, "ch1").replace(">\n<dc:identifier", "><dc:identifier"))).metadata();
        assertEquals("urn:isbn:1", compactWithoutModified.uniqueIdentifier());
        assertTrue(compactWithoutModified.releaseIdentifier().startsWith("urn:isbn:1@"));
    }

    @Test
    void findsTheCoverImage() throws IOException {
        // The png is chosen through its cover-image property, even though the cover meta names the
        // jpg.
        assertEquals(Optional.of("OEBPS/img/cover.png"),
            this.rendition(this.epub3(NAV_FIRST, TOC_NAV)).cover().path());
        // A properties list with several space-separated values still matches cover-image; the
        // empty third argument leaves out the nav and NCX items.
        assertEquals(Optional.of("OEBPS/img/cover.png"), this.rendition(this.epub("OEBPS/content.opf",
            String.format(OPF, "3.0", "", "", "ch1").replace("\"cover-image\"", "\"svg cover-image\""))).cover().path());
    }

    @Test
    void findsTheCoverThatTheMetaNames() throws IOException {
        // The package document sits at the ZIP root, so the root is "" and the composed path gets
        // a leading slash.
        assertEquals(Optional.of("/img/old.jpg"),
            new KindleCover("", this.load(this.epub2(), "content.opf")).path());
        // Dropping the png item's id does not change the result, because the lookup goes only
        // through the id that the meta names.
        assertEquals(Optional.of("/img/old.jpg"), new KindleCover("",
            bytes(String.format(OPF, "2.0", "", "", "ch1").replace(" id=\"png\"", ""))).path());
    }

    @Test
    void listsTheManifest() throws IOException {
        final List<String> items = new ArrayList<>();
        for (Resource resource : this.rendition(this.epub3(NAV_FIRST, TOC_NAV)).manifest()) {
            items.add(String.join(" ", resource.name(), resource.path(), resource.mediaType(),
                resource.property().orElse("-")));
        }
        // Manifest order is document order, so the NAV_FIRST items come first; "-" marks an item
        // without properties.
        assertEquals(List.of(
            "nav OEBPS/nav.xhtml application/xhtml+xml nav",
            "ncx OEBPS/toc.ncx application/x-dtbncx+xml -",
            "png OEBPS/img/cover.png image/png cover-image",
            "jpg OEBPS/img/old.jpg image/jpeg -",
            "ch1 OEBPS/ch1.xhtml application/xhtml+xml -",
            "ch2 OEBPS/ch2.xhtml application/xhtml+xml -"), items);
    }

    @Test
    void readsTheReadingOrderWhereLinearDefaultsToYes() throws IOException {
        final List<String> order = new ArrayList<>();
        for (ResourceReference reference : this.rendition(this.epub3(NAV_FIRST, TOC_NAV)).spine().order().resources()) {
            order.add(reference.resource().path() + " " + reference.isVisible());
        }
        // ch1 has no linear attribute and is visible, while ch2 has linear="no" and is not.
        assertEquals(List.of("OEBPS/ch1.xhtml true", "OEBPS/ch2.xhtml false"), order);
    }

    @Test
    void readsTheNavTableOfContentsWhenTheNavComesFirst() throws IOException {
        final Contents toc = this.rendition(this.epub3(NAV_FIRST, TOC_NAV)).spine().toc().get();
        assertEquals("Contents", toc.title());
        assertEquals(List.of("One OEBPS/ch1.xhtml [Two OEBPS/ch2.xhtml]"), tree(toc));
        // The same nav without line breaks must give an identical tree.
        assertEquals(tree(toc), tree(this.rendition(this.epub3(NAV_FIRST, TOC_NAV.replace("\n", ""))).spine().toc().get()));
    }

    @Test
    void readsTheNcxTableOfContentsWhenTheNcxComesFirst() throws IOException {
        final Contents toc = this.rendition(this.epub3(NCX_ITEM + NAV_ITEM, TOC_NAV)).spine().toc().get();
        // With the NCX item listed first, the title is the NCX docTitle instead of the nav's h1.
        assertEquals("NCX Book", toc.title());
        assertEquals(List.of("One OEBPS/ch1.xhtml [Two OEBPS/ch2.xhtml]"), tree(toc));
    }

    @Test
    void takesTheFallbacksOfBlankText() throws IOException {
        final File epub = this.epub("content.opf", String.format(OPF, "3.0", String.format(MODIFIED, " "),
            NCX_ITEM, "ch1"), "toc.ncx", String.format(NCX, " ", "One"));
        final PackageRendition rendition = this.rendition(epub);
        // The instant is taken after the rendition is built, so the assertion holds only if the
        // fallback time is taken when metadata() runs or later.
        final Instant before = Instant.now();
        assertFalse(rendition.metadata().lastModified().isBefore(before));
        assertEquals("Table of Content", rendition.spine().toc().get().title());
        final PackageRendition blankPoint = this.rendition(this.epub("content.opf",
            String.format(OPF, "3.0", "", NCX_ITEM, "ch1"), "toc.ncx", String.format(NCX, "Book", " ")));
        // A blank label on a nav point is not replaced by a fallback; toc() throws.
        assertThrows(RuntimeException.class, () -> blankPoint.spine().toc());
    }

    @Test
    void failsOnASpineItemThatTheManifestLacks() throws IOException {
        final PackageRendition rendition = this.rendition(this.epub3(NAV_FIRST, TOC_NAV, "ch9"));
        // The spine names "ch9", which no manifest item has, so resolving the reading order
        // throws.
        assertThrows(RuntimeException.class, () -> rendition.spine().order().resources());
    }

    @Test
    void givesNoTableOfContentsWhenTheNavHasNoTocNav() throws IOException {
        // The NCX item and the toc.ncx file are both present, yet with the nav listed first and no
        // toc nav in it, no table of contents results.
        assertFalse(this.rendition(this.epub3(NAV_FIRST, LANDMARKS_NAV)).spine().toc().isPresent());
    }

    @Test
    void readsTheLandmarksOfTheNavDocument() throws IOException {
        final Components guide = this.rendition(this.epub3(NAV_FIRST, TOC_NAV + LANDMARKS_NAV)).guide();
        assertEquals("Guide", guide.title());
        // The type comes from epub:type on the link, the title from its text, and the path is
        // prefixed with the OEBPS directory.
        assertEquals(List.of("bodymatter Start OEBPS/ch1.xhtml"), components(guide));
    }

    @Test
    void fallsBackToTheOpfGuide() throws IOException {
        final Components withoutNav = this.rendition(this.epub2()).guide();
        // Without a nav document, the OPF guide is used, and its title is the default title of
        // Components.
        assertEquals("Landmarks", withoutNav.title());
        assertEquals(List.of("cover Cover /ch1.xhtml"), components(withoutNav));
        final Components withoutLandmarks = this.rendition(this.epub3(NAV_FIRST, TOC_NAV)).guide();
        // A nav document without a landmarks nav also falls back to the OPF guide.
        assertEquals(List.of("cover Cover OEBPS/ch1.xhtml"), components(withoutLandmarks));
    }

    //============================================================================//

    private File epub3(final String firstItems, final String navs) throws IOException {
        return this.epub3(firstItems, navs, "ch1");
    }

    /**
     * An EPUB 3 book under OEBPS: it writes the OPF with a modified meta, a nav.xhtml that wraps
     * the given navs in a body with XHTML and epub namespaces, and a toc.ncx.
     */
    private File epub3(final String firstItems, final String navs, final String firstRef) throws IOException {
        return this.epub("OEBPS/content.opf",
            String.format(OPF, "3.0", String.format(MODIFIED, "2026-01-02T03:04:05Z"), firstItems, firstRef),
            "OEBPS/nav.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\" "
                + "xmlns:epub=\"http://www.idpf.org/2007/ops\"><body>\n" + navs + "</body></html>",
            "OEBPS/toc.ncx", String.format(NCX, "NCX Book", "One"));
    }

    /** An EPUB 2 book with its package document at the root of the zip, and no nav document. */
    private File epub2() throws IOException {
        return this.epub("content.opf", String.format(OPF, "2.0", "", NCX_ITEM, "ch1"),
            "toc.ncx", String.format(NCX, "NCX Book", "One"));
    }

    /**
     * entries alternate path and content, so an odd count would fail on get(i + 1). Closing the
     * stream before returning finishes the ZIP so that ZipFile can open it.
     */
    private File epub(final String opfPath, final String opf, final String... entries) throws IOException {
        final File result = new File(this.folder, "book" + this.folder.list().length + ".epub");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(result))) {
            // container.xml always points to opfPath, and every book also holds OEBPS/ch1.xhtml.
            final List<String> all = new ArrayList<>(List.of("META-INF/container.xml",
                "<container><rootfiles><rootfile full-path=\"" + opfPath
                    + "\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>",
                opfPath, opf, "OEBPS/ch1.xhtml", "<html/>"));
            all.addAll(List.of(entries));
            for (int i = 0; i < all.size(); i += 2) {
                zip.putNextEntry(new ZipEntry(all.get(i)));
                zip.write(bytes(all.get(i + 1)));
            }
        }
        return result;
    }

    /** Joins the library's classes as a caller does: container.xml, the package document, its rendition. */
    private PackageRendition rendition(final File epub) throws IOException {
        // Only the first package document listed in container.xml is read.
        final String opf = new ContainerXml(this.load(epub, "META-INF/container.xml")).opfLocations().get(0);
        // Same directory rule as the example program: "OEBPS/content.opf" gives "OEBPS", and
        // "content.opf" gives "".
        final String path = opf.contains("/") ? opf.substring(0, opf.lastIndexOf('/')) : "";
        return new PackageRendition(epub, path, this.load(epub, opf));
    }

    private byte[] load(final File epub, final String path) throws IOException {
        return new EpubContentBinary(epub, path).load();
    }

    private static byte[] bytes(final String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static List<String> tree(final Iterable<Content> contents) {
        final List<String> result = new ArrayList<>();
        for (Content content : contents) {
            // Children are appended via List.toString, giving for example "One OEBPS/ch1.xhtml
            // [Two OEBPS/ch2.xhtml]".
            result.add(content.title() + " " + content.path()
                + content.subContents().map(subs -> " " + tree(subs)).orElse(""));
        }
        return result;
    }

    private static List<String> components(final Components components) {
        final List<String> result = new ArrayList<>();
        for (Component component : components) {
            // Each entry becomes "type title path", for example "cover Cover /ch1.xhtml".
            result.add(String.join(" ", component.type(), component.title(), component.path()));
        }
        return result;
    }
}
